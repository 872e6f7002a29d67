/*
 * Counts app launches in private shared preferences. Once there have been at least three launches
 * and three days since the first recorded one, it shows a rating dialog on every launch until the
 * user chooses never. app_launched must run on each start, and it passes its editor to
 * showRateDialog so the never button can write the opt-out flag through it.
 */
package com.mellavel.mvp.reader.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.mellavel.mvp.reader.R;

public class AppRater {

    private final static int DAYS_UNTIL_PROMPT = 3;
    private final static int LAUNCHES_UNTIL_PROMPT = 3;

    public static void app_launched(final Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("apprater_one", Context.MODE_PRIVATE);
        // Once the opt-out flag is set, launches are no longer counted and nothing is written.
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Увеличиваем счетчик запуска приложения
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Запоминаем дату первого запуска
        long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Показываем диалог с предложением оценить приложение, если достигнуты пороговые значения
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // 3 * 24 * 60 * 60 * 1000 is 259,200,000 ms, which still fits in an int before it is
            // added to the long date.
            if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog(mContext, editor);
            }
        }

        // apply runs after the dialog is shown, so the new launch count and first-launch date are
        // saved whether or not the dialog appears.
        editor.apply();
    }

    public static void showRateDialog(final Context mContext, SharedPreferences.Editor editor) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.rate_product);

        View view = LayoutInflater.from(mContext).inflate(R.layout.rate_dialog, null);

        final Button btnRate = view.findViewById(R.id.btn_one);
        final Button btnNo = view.findViewById(R.id.btn_two);
        final Button btnNever = view.findViewById(R.id.btn_three);

        // The dialog can't be cancelled, so it closes only through one of its three buttons.
        builder.setCancelable(false);
        builder.setView(view);
        final AlertDialog dialog = builder.show();

        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Переходим по ссылке на приложение
                mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + mContext.getPackageName())));
                dialog.dismiss();
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnNever.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    // commit writes synchronously and saves the flag together with anything still
                    // pending in the same editor.
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
    }
}
