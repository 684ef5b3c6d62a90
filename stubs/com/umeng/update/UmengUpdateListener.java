// Stand-in for the Umeng update SDK (the update service is not available here): receives the
// result of UmengUpdateAgent.update (0 update, 1 no update, 2 no wifi, 3 time out).
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
