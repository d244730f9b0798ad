/*
 * Shows a full-screen, focusable popup where the user picks a category, writes feedback and an
 * optional reply address, and can attach device details; pressing send packs these into a
 * plain-text ACTION_SEND email intent aimed at the Gmail app, and both buttons close the popup.
 * The device-details text view is kept in step with the agreement checkbox, filled by
 * getDeviceInfo when it is checked and cleared otherwise, and sendEmail copies whatever that view
 * holds.
 */
package com.fenletec.hudspeedometer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

public class FeedbackWindow extends PopupWindow
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {

    public static final int GALLERY_REQUEST_CODE = 1;

    private Spinner categories;
    private EditText content;
    private EditText email;
    private CheckBox agreeDeviceInfo;
    private TextView deviceInfo;


    public FeedbackWindow(Context context) {
        super(context);


        // The context must be an Activity because its layout inflater is used; a plain Context
        // throws ClassCastException here.
        setContentView(((Activity)context).getLayoutInflater().inflate(R.layout.feedback_view, null));
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);

        ((Spinner)getContentView().findViewById(R.id.spCategories)).setOnItemSelectedListener(this);
        categories = getContentView().findViewById(R.id.spCategories);
        content = getContentView().findViewById(R.id.eContent);
        email = getContentView().findViewById(R.id.eEmail);
        agreeDeviceInfo = getContentView().findViewById(R.id.cbAgreeDeviceInfo);
        agreeDeviceInfo.setOnCheckedChangeListener(this);
        deviceInfo = getContentView().findViewById(R.id.tDeviceInfo);
        // The checkbox may start out checked from the layout, which fires no change callback, so
        // the text is filled here to match it.
        if(agreeDeviceInfo.isChecked()){
            deviceInfo.setText(getDeviceInfo());
        }

        getContentView().findViewById(R.id.feedback_cancel).setOnClickListener(this);
        getContentView().findViewById(R.id.feedback_send).setOnClickListener(this);
    }

    private String getDeviceInfo(){
        // Builds one comma-separated line with the device model, Android level and release,
        // kernel, locale, app version and heap figures.
        String info = "Device=" + Build.MODEL + "(" + Build.DEVICE + ")";
        info += ", Android=" + Build.VERSION.SDK_INT + "(" + Build.VERSION.RELEASE +")";
        info += ", Kernel=" + System.getProperty("os.version");
        info += ", Locale=" + Locale.getDefault().getLanguage() + "_" +Locale.getDefault().getCountry();
        info += ", AppVersion=" + BuildConfig.VERSION_NAME;
        Runtime rt = Runtime.getRuntime();
        // Runtime figures describe this app's heap, not device RAM. Bytes are divided by
        // 1,000,000 and shown in MB; e.g. 268,435,456 bytes prints 268.4MB.
        info += String.format(", Total=%.1fMB", rt.totalMemory()/1000.f/1000.f );
        info += String.format(", Freel=%.1fMB", rt.freeMemory()/1000.f/1000.f );

        return  info;
    }

    private void sendEmail() {
        try {
            Context context = getContentView().getContext();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // The intent is pinned to the Gmail package, so resolveActivity below tells whether
            // Gmail can take it.
            intent.setPackage("com.google.android.gm");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ context.getResources().getString(R.string.feedback_email) });
            intent.putExtra(Intent.EXTRA_SUBJECT,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()).toString() +
                            "(" + context.getPackageManager().getPackageInfo(context.getApplicationInfo().packageName, 0).versionName +
                            ") Feedback Message");
            intent.putExtra(Intent.EXTRA_TEXT,
                    "Categories: " + categories.getSelectedItem().toString() + "\n\n" +
                            " Content:\n" + content.getText() + "\n\n" +
                            " Return Email: " + email.getText() + "\n\n" +
                            " Device Info: " + deviceInfo.getText());

            // With no Gmail handler, a toast is shown and a chooser wrapping the same intent is
            // started instead.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "Gmail App is not installed.", Toast.LENGTH_SHORT).show();
                context.startActivity(Intent.createChooser(intent, "Send Email..."));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.feedback_cancel:
                dismiss();
                break;
            case R.id.feedback_send:
                // sendEmail runs first, reading the form fields while the popup is still showing,
                // and then the popup closes either way.
                sendEmail();
                dismiss();
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Reads the checkbox itself rather than the passed flag; both hold the new state.
        if(agreeDeviceInfo.isChecked()){
            deviceInfo.setText(getDeviceInfo());
        }
        else{
            deviceInfo.setText("");
        }
    }
}
