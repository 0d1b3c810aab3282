package cast.internal;

import api.ClientCall;
import tasks.TaskSource;

public final class SetVolumeCallbackOp implements ClientCall {
    public final CastApiClient client;
    public final String[] ids;

    public SetVolumeCallbackOp(CastApiClient apiClient, String[] requestIds)
    {
        this.client = apiClient;
        this.ids = requestIds;
    }

    @Override
    public final void accept(Object gmsClient, Object task) {
        TaskSource callback = (TaskSource)task;
        PlanningFragment planningFragment = (PlanningFragment)gmsClient;
        CastApiClient client = this.client;
        String[] setVolumeRequestProperties = this.ids;
        VolumeBundleCallback innerCallback = new VolumeBundleCallback(client, callback);
        CastServiceProxy castService = (CastServiceProxy)planningFragment.getService();
        castService.subscribeStatus(innerCallback, setVolumeRequestProperties);
    }
}
