/*
 * Holds the vCard path strings for the phone book and the three call histories, and the broadcast
 * action names for pull state and pull size. It also has a helper that broadcasts a pull state
 * with the path and state as extras.
 */
package com.torsano.bt.service.phonebook;

import android.content.Context;
import android.content.Intent;

public class TorsanoUtil {
    public static String PB_PATH = "telecom/pb.vcf";//telephone book
    public static String ICH_PATH = "telecom/ich.vcf";//incoming call history
    public static String OCH_PATH = "telecom/och.vcf";//outgoing call history
    public static String MCH_PATH = "telecom/mch.vcf";//missed calls

    public static String ACTION_PB_PULL_STATE = "com.torsano.btpb.pull_state";
    public static String ACTION_PB_PULL_SIZE = "com.torsano.btpb.pull_size";

    private static void notifyPbapPullState(Context context,String path,int state){
        Intent intent_state = new Intent();
        intent_state.setAction(ACTION_PB_PULL_STATE);
        // Receivers read the extras under the keys "pull_path" (a String) and "pull_state" (an
        // int).
        intent_state.putExtra("pull_path",path);
        intent_state.putExtra("pull_state",state);
        context.sendBroadcast(intent_state);
    }
}
