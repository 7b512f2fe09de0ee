package com.torsano.bt.service.phonebook;

import com.torsano.bt.service.phonebook.IPBDataCallBack;

interface IBTPhoneBook {
    void registCallback(IPBDataCallBack callback);
    void unregistCallback(IPBDataCallBack callback);
    void startPullPbData();
    int getPullState(int type);
    void getPbData(int type);
}
