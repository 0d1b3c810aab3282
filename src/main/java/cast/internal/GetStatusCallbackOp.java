package cast.internal;

import api.ClientCall;
import tasks.TaskSource;

public final class GetStatusCallbackOp implements ClientCall {
    public final CastApiClient client;
    public final String[] ids;

    public GetStatusCallbackOp(CastApiClient apiClient, String[] requestIds)
    {
        this.client = apiClient;
        this.ids = requestIds;
    }

    @Override
    public final void accept(Object gmsClient, Object task) {
        TaskSource callback = (TaskSource)task;
        PlanningFragment planningFragment = (PlanningFragment)gmsClient;
        CastApiClient client = this.client;
        String[] getStatusRequestProperties = this.ids;
        StatusBundleCallback innerCallback = new StatusBundleCallback(client, callback);
        CastServiceProxy castService = (CastServiceProxy)planningFragment.getService();
        castService.getDeviceStatus(innerCallback, getStatusRequestProperties);
    }
}
