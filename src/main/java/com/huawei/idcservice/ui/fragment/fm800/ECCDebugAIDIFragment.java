/*
 * Reads and sets the enable state of six AIDI ports during FM800 ECC debugging, then stores them
 * as the step's data. getAidi queries each port on a background executor, collects 1 for enabled
 * or 0 otherwise, and hands the list to the UI thread, where mAIDIData, the list the adapter
 * shows, is refilled. The adapter reports a submit through onSubmit, which writes that port's
 * value from mAIDIData back to the device. next saves mAIDIData as JSON without calling checkData,
 * and onDatabaseSaved moves on to ECCDebugOtherFragment.
 */
package com.huawei.idcservice.ui.fragment.fm800;

import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.annotation.NotProguard;
import com.huawei.idcservice.domain.fm800.AidiStateResponse;
import com.huawei.idcservice.domain.fm800.FM800AidiInfo;
import com.huawei.idcservice.protocol.https2.Entity;
import com.huawei.idcservice.ui.adapter.fm800.FM800AIDIAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * ECC调测AIDI Fragment。
 */
@NotProguard
public class ECCDebugAIDIFragment extends FM800DebugFragment implements FM800AIDIAdapter.SubmitCallback
{
    /**
     * Ports are numbered 1 to 6 on the device, and the list index is the port number minus one.
     */
    private static final int AIDI_QUANTITY = 6;

    /**
     * Backing list given to the adapter, where index i holds port i+1 as 1 for enabled or 0. It is
     * only cleared and refilled, never reassigned.
     */
    private List<Integer> mAIDIData = new ArrayList<>();

    public static int sProgress;

    private FM800AidiInfo mFm800AidiInfo = new FM800AidiInfo();

    private FM800AIDIAdapter mAidiAdapter;

    private void getAidi()
    {
        // Runs on the executor because the six requests are made one after another inside this
        // task.
        mExecutor.submit(() ->
        {
            showLoading(R.string.fm800_getting_aidi_state);
            List<Integer> status = new ArrayList<>();
            List<AidiStateResponse> aidiStateResponses = new ArrayList<>();
            for(int i=1; i<=AIDI_QUANTITY; i++)
            {
                Entity aidiStatus = mFm800DataRequest.getAidiEnable(i);
                AidiStateResponse response = null;
                // Stays 0 when the read fails, so a failed port shows as disabled.
                int aidiState = 0;

                if(mFm800DataRequest.isSuccess(aidiStatus))
                {
                    response = new AidiStateResponse(aidiStatus.getResponseText());

                    if(mFm800DataRequest.isAidiEnabled(response, i))
                    {
                        aidiState = 1;
                    }
                    else
                    {
                        aidiState = 0;
                    }
                }
                else
                {
                    toast(String.format(getString(R.string.fm800_getting_aidi_state_failed), i));
                }
                status.add(aidiState);
                // A null response is added for a failed port so this list stays aligned with port
                // order; for example, a failure on port 3 leaves index 2 null.
                aidiStateResponses.add(response);
            }

            dismissLoading();
            mFm800AidiInfo.setAidiEnableState(mAIDIData);
            mFm800AidiInfo.setAidiStateResponseList(aidiStateResponses);

            // The adapter's list is refilled and the ListView notified on the UI thread, where
            // the list is read.
            this.runOnUiThread(() ->
            {
                mAIDIData.clear();
                mAIDIData.addAll(status);
                mAidiAdapter.notifyDataSetChanged();
            });
        });
    }

    @Override
    protected int getProgress()
    {
        return sProgress;
    }

    @Override
    protected void next()
    {
        super.next();

        mStep.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
        mStep.setDataZh(toJson(mAIDIData));
        mStep.setDataEn(toJson(mAIDIData));
        mStep.setDone(true);
        saveData();
    }

    @Override
    protected void onComplete()
    {
        getAidi();
    }

    @Override
    protected void onDatabaseSaved()
    {
        super.onDatabaseSaved();
        this.startFragment(ECCDebugOtherFragment.class);
    }

    @Override
    public void onSubmit(int position)
    {
        mExecutor.submit(() ->
        {
            // Adapter positions are zero-based, so position 2 targets port 3.
            int port = position + 1;
            String message = getString(R.string.fm800_setting_aidi_state);
            showLoading(String.format(Locale.ENGLISH, message, port));
            // Sends whatever value the list currently holds at this index.
            Entity aidiEntity = mFm800DataRequest.setAidiEnable(port, mAIDIData.get(position));
            dismissLoading();
            boolean isOk = false;
            String val = aidiEntity.getResponseText();
            // Success needs both a successful request and a non-empty response body.
            if(mFm800DataRequest.isSuccess(aidiEntity) && !TextUtils.isEmpty(val))
            {
                isOk = true;
            }
            else
            {
                isOk = false;
            }

            if(isOk)
            {
                message = getString(R.string.fm800_setting_aidi_state_ok);
                toast(String.format(Locale.ENGLISH, message, port));
            }
            else
            {
                message = getString(R.string.fm800_setting_aidi_state_failed);
                toast(String.format(Locale.ENGLISH, message, port));
            }

            mFm800AidiInfo.setAidiEnableState(mAIDIData);
        });
    }

    @Override
    protected void onViewsBound(View view)
    {
        super.onViewsBound(view);
        ListView aidiListView = (ListView) this.findViewById(R.id.aidi_lv);
        mAidiAdapter = new FM800AIDIAdapter(this.getActivity(), this, mAIDIData);
        mAidiAdapter.setSubmitCallback(this);
        aidiListView.setAdapter(mAidiAdapter);

    }

    @Override
    protected void onVisible()
    {
        super.onVisible();
        // Reloads the port states each time the fragment becomes visible, as onComplete also does.
        getAidi();
    }

    @Override
    protected void previous()
    {
        super.previous();
        this.startFragment(ECCDebugAddDeviceFragment.class);
    }

    @Override
    protected int getNextBtnId()
    {
        return R.id.btn_next;
    }

    @Override
    protected int getPreviousBtnId()
    {
        return R.id.btn_previous;
    }

    @Override
    protected int layoutId()
    {
        return R.layout.fragment_fm800_debug_aidi_layout;
    }

    @Override
    protected void setProgress(int progress)
    {
        ECCDebugAIDIFragment.sProgress = progress;
    }
}
