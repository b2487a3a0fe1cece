/*
 * Shows long-duration toasts built from custom layouts, one styled for errors and one for ordinary
 * messages. Each call inflates a fresh view, sets msg into its text view and attaches the view to
 * a new Toast. showErrorToast also writes msg to the error log under the tag "TOAST ERROR".
 */
package com.zendedor.teradownloader.Utils;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zendedor.teradownloader.R;

public class Toasts {

    public static void showErrorToast(Activity activity,String msg){
        Log.e("TOAST ERROR","Toast error: "+msg);
        LayoutInflater li=activity.getLayoutInflater();
        // The view is inflated without a parent because the Toast hosts it.
        View v=li.inflate(R.layout.error_custom_toast,null);

        TextView toastText= v.findViewById(R.id.textErrorToast);
        toastText.setText(msg);
        Toast toast=new Toast(activity);
        toast.setView(v);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    public static void showToast(Activity activity,String msg){
        LayoutInflater li=activity.getLayoutInflater();
        View v=li.inflate(R.layout.custom_toast,null);

        TextView toastText= v.findViewById(R.id.textToast);
        toastText.setText(msg);
        Toast toast=new Toast(activity);
        toast.setView(v);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
