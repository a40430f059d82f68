/*
 * Private helpers that read the saved login state and user profile through SharePerfaceUtils, and
 * show or hide a header layout passed in by the caller.
 */
package com.Brivovo.net;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.Brivovo.moudle.UserEntity;
import com.Brivovo.utils.SharePerfaceUtils;

public class JSbriageManager {




    /**
     * 得到登陆信息
     */

    private   String v2isLogin(Context context){

        // Returns the stored login state string unchanged.
        return SharePerfaceUtils.getLoginState(context);

    }


    private String v2intent(Context context){

        return SharePerfaceUtils.getLoginState(context);

    }


    /**
     * 得到用户资料
     */

    private UserEntity v2getUserInfo(Context context){

        return SharePerfaceUtils.getUser(context);
    }

    private void  v2getSystemInfo(){




    }

    private void v2getAppVersion(){


    }



    /**
     * 展示标头导航
     */
    private  void v2showHeader(RelativeLayout Relative_share){


        Relative_share.setVisibility(View.VISIBLE);

    }


    /**
     * 隐藏标头导航
     */
    private   void v2hideHeader(RelativeLayout Relative_share){


        // GONE, unlike INVISIBLE, also frees the header's layout space.
        Relative_share.setVisibility(View.GONE);

    }






}
