// Stand-in for the Umeng update SDK (the update service is not available here): describes an
// offered update.
package com.umeng.update;

public class UpdateResponse {
    public String version;
    public String updateLog;
    public String path;

    public UpdateResponse(String version, String updateLog, String path) {
        this.version = version;
        this.updateLog = updateLog;
        this.path = path;
    }
}
