/*
 * Custom dialog that shows a message with either two buttons or a single acknowledge button, and
 * reports clicks to a Handler. Settings from the constructor and setButtonText are applied in
 * onCreate, which runs on first show. listen must be called after that, because the buttons are
 * only looked up there. Clicks arrive as code 0 for OK and 1 for cancel.
 */
package com.mivabex.carstudent.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivabex.carstudent.R;

import java.util.List;

public class MyDialog extends Dialog {
    private List<String> mNameList;
    Context context;
    boolean haveButton;
    boolean isShowTitle = true;
    String title;
    boolean ischage;
    String contextTxt;
    Button showButtonOK;
    Button showButtonCancel;
    String task;

    /**
     * Template message reused by every click; only its what field changes before a copy is sent.
     */
    Message msg = new Message();

    public MyDialog(Context context) {
        super(context);
        this.context = context;
    }

    public MyDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public MyDialog(Context context, int theme, String contextTxt,
                    boolean haveButton, boolean isShowTitle) {
        super(context, theme);
        this.context = context;
        this.contextTxt = contextTxt;
        this.haveButton = haveButton;
        this.isShowTitle = isShowTitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog);
        ((Activity) context).getApplication();
        setCanceledOnTouchOutside(true);
        TextView showTitle = (TextView) findViewById(R.id.showtitle);
        TextView showState = (TextView) findViewById(R.id.showstate);
        RelativeLayout dialogTitle = (RelativeLayout) findViewById(R.id.rl_dialog_title);
        showButtonOK = (Button) findViewById(R.id.dialog_button_ok);
        showButtonCancel = (Button) findViewById(R.id.dialog_button_cancel);
        if (!isShowTitle) {
            dialogTitle.setVisibility(View.GONE);
        } else {
            dialogTitle.setVisibility(View.VISIBLE);
            showTitle.setText(title);
        }
        showState.setText(contextTxt);
        if (haveButton) {
            // Labels apply only when there are at least two names, the first to OK and the second
            // to cancel; a null or shorter list leaves the layout's own texts.
            if (mNameList != null && mNameList.size() >= 2) {
                showButtonOK.setText(mNameList.get(0));
                showButtonCancel.setText(mNameList.get(1));
            }
            showButtonOK.setVisibility(View.VISIBLE);
            showButtonCancel.setVisibility(View.VISIBLE);
        } else {
            // Without buttons, only cancel is made visible and relabelled; OK keeps whatever
            // visibility the layout gives it.
            showButtonCancel.setText("知道了！");
            showButtonCancel.setVisibility(View.VISIBLE);
        }
        // Swaps the look, giving OK the grey background and cancel the blue one.
        if (ischage) {
            showButtonOK
                    .setBackgroundDrawable(context.getResources().getDrawable(
                            R.drawable.bt_grey_bg));
            showButtonCancel
                    .setBackgroundDrawable(context.getResources().getDrawable(
                            R.drawable.bt_blue_bg));

        }

    }

    /**
     * Reads haveButton at call time. With buttons, OK sends 0 and cancel sends 1; without them,
     * only cancel is wired and sends 1. Neither click dismisses the dialog here.
     */
    public void listen(final Handler handler) {
        if (haveButton) {
            showButtonOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    msg.what = 0;
                    // Message.obtain(msg) sends a fresh copy, because one Message instance cannot
                    // sit in the queue twice.
                    handler.sendMessage(Message.obtain(msg));

                }
            });
            showButtonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    msg.what = 1;
                    handler.sendMessage(Message.obtain(msg));

                }
            });
        } else {
            showButtonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    msg.what = 1;
                    handler.sendMessage(Message.obtain(msg));

                }
            });
        }

    }

    /**
     * Takes effect only if called before the dialog is first shown, because onCreate reads the
     * list once.
     */
    public void setButtonText(List<String> nameList) {
        this.mNameList = nameList;
    }
}
