/*
 * Turns button presses into lighting-effect data objects for a MOBA game and for PUBG, then
 * confirms each press with a toast. A switch picks blue or red faction, which is stored in a field
 * and read on every press. Button ids are split into two static groups. onClick first checks which
 * group an id belongs to, then picks per-button values for that group's data object.
 */
package com.xiaomi.migameservice.activity.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.xiaomi.migameservice.R;
import com.xiaomi.migameservice.light.data.MobaLightData;
import com.xiaomi.migameservice.light.data.PUBGLightData;

import java.util.ArrayList;

public class LightApiTest extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.frag_test_light_api, null);

        Switch s = v.findViewById(R.id.light_faction);
        s.setOnCheckedChangeListener(this);

        // Every id in both groups must exist in frag_test_light_api, because a missing view would
        // make setOnClickListener throw on null.
        for (Integer id : mMobaGroup) {
            v.findViewById(id).setOnClickListener(this);
        }

        for (Integer id : mPUBGGroup) {
            v.findViewById(id).setOnClickListener(this);
        }
        return v;
    }

    /**
     * Checked means blue. The faction is red until the switch is first turned on.
     */
    private boolean bInBlueFaction = false;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {//switch的回调
        if (buttonView.getId() == R.id.light_faction) {
            bInBlueFaction = isChecked;
        }
    }

    /**
     * The two lists are filled once in the static block and shared by all instances.
     * contains(frag) autoboxes the int id to compare it with them.
     */
    static final private ArrayList<Integer> mMobaGroup = new ArrayList<>();
    static final private ArrayList<Integer> mPUBGGroup = new ArrayList<>();
    static {
        mMobaGroup.add(R.id.style_1);
        mMobaGroup.add(R.id.style_2);
        mMobaGroup.add(R.id.style_3);
        mMobaGroup.add(R.id.style_4);

        mPUBGGroup.add(R.id.style_11);
        mPUBGGroup.add(R.id.style_12);
        mPUBGGroup.add(R.id.style_21);
        mPUBGGroup.add(R.id.style_22);
        mPUBGGroup.add(R.id.style_23);
        mPUBGGroup.add(R.id.style_24);
    }

    /**
     * A single toast is reused so that rapid presses replace its text instead of queueing a toast
     * per press.
     */
    private Toast mToast = null;

    @Override
    public void onClick(View v) {
        String mapString = (bInBlueFaction ? "Blue : " : "Red : ");
        int frag =  v.getId();

        if(mMobaGroup.contains(frag)){
            // These defaults never survive, because every case, including default, overwrites both
            // values.
            int cmd = 2;
            int desc = 3;
            switch (v.getId()){
                case R.id.style_1:{
                    mapString += "Loading";
                    desc = 1;
                    cmd = 1;
                    break;
                }
                case R.id.style_2:{
                    mapString += "Victory";
                    desc = 1;
                    cmd = 2;
                    break;
                }
                case R.id.style_3:{
                    mapString += "Normal Kill";
                    desc = 1;
                    cmd = 3;
                    break;
                }
                case R.id.style_4:{
                    mapString += "Trible Kill";
                    desc = 3;
                    cmd = 4;
                    break;
                }
                default:
                    desc = 1;
                    cmd = 1;
                    break;
            }
            // The third argument is 0 for blue and 1 for red. For example, style_4 while red gives
            // cmd 4, desc 3, faction 1.
            new MobaLightData(cmd, desc, bInBlueFaction ? 0 : 1);
        }else if(mPUBGGroup.contains(frag)){
            // Each PUBG button sets a mode and, for some buttons, a kill or direction value.
            // style_12 sets only mode 11. The PUBG cases add no label, so the toast shows only the
            // faction, as in "light Red : ".
            PUBGLightData pubg = new PUBGLightData(0);
            switch (v.getId()){
                case R.id.style_11:{
                    pubg.setDataMode(3);
                    pubg.setDataKill(1);
                    break;
                }
                case R.id.style_12:{
                    pubg.setDataMode(11);
                    break;
                }
                case R.id.style_21:{
                    pubg.setDataMode(5);
                    pubg.setDataDirection(1);
                    break;
                }
                case R.id.style_22:{
                    pubg.setDataMode(5);
                    pubg.setDataDirection(2);
                    break;
                }
                case R.id.style_23:{
                    pubg.setDataMode(5);
                    pubg.setDataDirection(3);
                    break;
                }
                case R.id.style_24:{
                    pubg.setDataMode(5);
                    pubg.setDataDirection(16);
                    break;
                }
            }
        }else{
            // Ids outside both groups return here, before any toast is shown.
            return;
        }
        if (mToast == null){
           mToast = Toast.makeText(getActivity(), "light " + mapString, Toast.LENGTH_SHORT);
        } else {
           mToast.setText("light " + mapString);
        }
        mToast.show();
    }
}
