// Stand-in for the Mintegral SDK's MBAdChoice: the AdChoices badge of a campaign (the stand-in's has no icon).
package com.mbridge.msdk.widget;

import android.content.Context;
import android.widget.ImageView;

import com.mbridge.msdk.out.Campaign;

public class MBAdChoice extends ImageView {
    public MBAdChoice(Context context) {
        super(context);
    }

    public void setCampaign(Campaign campaign) {
        // the stand-in's campaign has nothing to show here
    }
}
