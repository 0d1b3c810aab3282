package cast.internal;

import api.ClientCall;
import tasks.TaskSource;

public final class LaunchCallbackOp implements ClientCall {
    public final CastApiClient client;
    public final String[] ids;

    public LaunchCallbackOp(CastApiClient apiClient, String[] requestIds)
    {
        client = apiClient;
        ids = requestIds;
    }

    @Override
    public final void accept(Object gmsClient, Object task) {
        TaskSource callback = (TaskSource)task;
        PlanningFragment planningFragment = (PlanningFragment)gmsClient;
        CastApiClient client = this.client;
        String[] launchRequestProperties = this.ids;
        LaunchBundleCallback innerCallback = new LaunchBundleCallback(client, callback);
        CastServiceProxy castService = (CastServiceProxy)planningFragment.getService();
        castService.launchApplication(innerCallback, launchRequestProperties);
    }
}
