/*
 * Package-private abstract base that extends CastDeviceControllerListenerStub and adds nothing.
 */
package cast.internal;

abstract class ControllerListenerImpl extends CastDeviceControllerListenerStub {
}
