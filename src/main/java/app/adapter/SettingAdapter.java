/*
 * Feeds the settings list: each position is mapped through menuItems to a menu id, and getView
 * inflates or reuses one shared row layout, resets its optional parts, then fills in text and
 * controls for that id. The push row and the login row report changes through SettingListener. The
 * reminder row handles its own switch: it writes default SharedPreferences, shows
 * RememberAlertDialog to pick a time, and sets or cancels a daily AlarmManager broadcast to
 * RememberAlertReceiver. The adapter keeps the last bound push switch so setNotificationChecked
 * can update it while visible. The push-switch callbacks call the listener directly, so
 * setListener must come before that row is toggled.
 */
package app.adapter;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import app.checkin.constants.AppMessages;
import app.checkin.constants.WebUrls;
import app.checkin.touch.ButtonTouchListener;
import app.dialog.RememberAlertDialog;
import app.util.BitmapUtils;
import app.util.LayoutUtil;
import jp.co.selsato.jrqapp.R;
import jp.co.selsato.jrqapp.reciever.RememberAlertReceiver;

/**
 * 設定画面 用の ListAdapter
 * R.layout.listview_setting_item のレイアウトを利用する
 */
public class SettingAdapter extends BaseAdapter {
    /**
     * Checked state given to the reminder switch on each bind. It starts from the constructor and
     * then follows the switch, while the time label is read from preferences instead.
     */
    private boolean rememberAlertOn = false;
    private boolean compactMode = false;
    /**
     * Reminder switch of the most recently bound reminder row. The callbacks reach the row's views
     * through a captured holder rather than this field.
     */
    private Switch rememberAlertSwitch;



    /**
     * Callbacks to the owning screen. The push row passes the new switch state, and the login row
     * passes the logged-in flag as read at tap time.
     */
    public interface SettingListener {
        void onNotificationChanged(boolean notificationOn);
        void onLoginToggled(boolean currentlyLoggedIn);
    }

    private LayoutInflater inflater;
    /**
     * Maps list position to a menu id constant. getView looks it up by position and getCount is
     * its size, so keys are expected to run from 0 to size-1.
     */
    private Map<Integer,Integer> menuItems;
    private boolean loggedIn;
    private boolean notificationOn;
    /**
     * Switch of the push row as last bound, or null until that row has been bound once.
     */
    private Switch notificationSwitch;
    private SettingListener listener;
    private String appVersion;
    /**
     * Used for the inflater, asset loading, preferences, the dialog's fragment manager and alarm
     * scheduling.
     */
    private Activity activity;


    /**
     * Only stores the initial states; the reminder label's saved time is read later in getView,
     * not here.
     */
    public SettingAdapter(Activity activity,
                          boolean loggedIn,
                          boolean notificationOn,
                          String appVersion,
                          boolean rememberAlertOn,
                          boolean compactMode,
                          Map<Integer,Integer> menuItems) {

        this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.loggedIn = loggedIn;
        this.notificationOn = notificationOn;
        this.activity = activity;
        this.appVersion = appVersion;
        this.rememberAlertOn = rememberAlertOn;
        this.compactMode = compactMode;
        this.menuItems = menuItems;

    }



    /* 通知設定を変更 */
    public void setNotificationChecked(boolean checked) {
        // The state is kept for the next bind of the push-settings row. The switch is set only once
        // getView has bound that row, because only then is the switch reference set.
        notificationOn = checked;
        if (notificationSwitch != null) {
            // Detaching first keeps this programmatic change from reaching onNotificationChanged.
            // A listener is then attached again so later taps by the user are still reported.
            notificationSwitch.setOnCheckedChangeListener(null);
            notificationSwitch.setChecked(checked);
            notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.onNotificationChanged(isChecked);
                }
            });
        }
    }

    public void setListener(SettingListener listener) {
        this.listener = listener;
    }



    @Override
    public int getCount() {
        // One row per map entry.
        return menuItems.size();
    }

    @Override
    public Object getItem(int i) {
        // No item object is kept per row, so this returns null for every position; a row's meaning
        // lives only in menuItems.
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the row id.
        return i;
    }

    @Override
    public boolean isEnabled(int position) {
        // Positions 0, 1 and 2 report disabled and every later one reports enabled, whatever menu
        // id sits there; position 3 returns true even if it is the push row.
        if (position > 2)
            return true;
        return false;
    }

    /**
     * Caches a row's child views on the row's tag so a recycled row skips findViewById. It holds
     * both the push switch and the reminder block because one layout serves every menu id.
     */
    private class ViewHolder {
        RelativeLayout container;
        TextView mainText;
        TextView subText;
        ImageView icon;
        Switch notificationSwitch;
        TextView arrow;
        LinearLayout rememberAlertLayout;
        TextView rememberAlertText;
        Switch rememberAlertSwitch;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder = null;
        // A null view means there is nothing to recycle, so the row is inflated and its children
        // are looked up. Scaled text sizes and margins are applied only here, since they are the
        // same for every row and a reused row keeps them.
        if (view == null) {
            view = inflater.inflate(R.layout.listview_setting_item, viewGroup, false);
            holder = new ViewHolder();
            holder.container = (RelativeLayout)view.findViewById(R.id.words_rl); //コンテンツ領域
            holder.mainText = (TextView)view.findViewById(R.id.setting_main_tv);            //メイン文字列
            holder.mainText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledText(36));
            holder.subText = (TextView)view.findViewById(R.id.setting_sub_tv);
            holder.subText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledText(20));  //サブ文字列
            holder.icon = (ImageView)view.findViewById(R.id.setting_item_iv);               //アイコン
            holder.notificationSwitch = (Switch)view.findViewById(R.id.setting_notification_sw);   //通知ON/OFF
            holder.arrow = (TextView)view.findViewById(R.id.arrow_tv);                          //右の矢印
            holder.arrow.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledText(36));
            holder.rememberAlertLayout = (LinearLayout)view.findViewById(R.id.remember_alert_layout);
            holder.rememberAlertText = (TextView)view.findViewById(R.id.remember_alert_tv);
            holder.rememberAlertText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LayoutUtil.scaledText(36));
            holder.rememberAlertSwitch = (Switch)view.findViewById(R.id.remember_alert_sw);

            LayoutUtil.setMargins(holder.container, 20, 0, 10, 0);
            holder.container.setPadding(0, LayoutUtil.scaledDp(20.0f, LayoutUtil.heightRatio), 0, LayoutUtil.scaledDp(20.0f, LayoutUtil.heightRatio));
            LayoutUtil.setMargins(holder.notificationSwitch, 0, 0, 20, 0);
            LayoutUtil.setMargins(holder.icon, 0, 0, 20, 0);
            LayoutUtil.setMargins(holder.arrow, 200, 0, 20, 0);
            LayoutUtil.setMargins(holder.rememberAlertSwitch, 0, 0, 20, 0);
            LayoutUtil.setMargins(holder.rememberAlertText, 0, 0, 20, 0);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        // A recycled row may still show parts from the menu id it had before. The optional parts
        // are reset to the plain-link state, with only the arrow visible, and each branch turns on
        // what it needs.
        holder.icon.setVisibility(View.GONE);
        holder.notificationSwitch.setVisibility(View.GONE);
        holder.subText.setVisibility(View.GONE);
        holder.arrow.setVisibility(View.VISIBLE);
        holder.rememberAlertLayout.setVisibility(View.GONE);

        // Each branch compares the position's menu id with one constant. An id matching none
        // leaves the reset row with whatever main text and arrow text it last had.
        if ( menuItems.get(i) == WebUrls.MENU_PUSH_SETTINGS ) {
            //通知ON/OFF
            holder.mainText.setText(AppMessages.pushSettings);
            holder.subText.setText(AppMessages.pushNotifyInfo);
            holder.notificationSwitch.setVisibility(View.VISIBLE);
            // The old listener is removed before notificationOn is restored, so the restore is not
            // reported as a user change.
            holder.notificationSwitch.setOnCheckedChangeListener(null);
            holder.notificationSwitch.setChecked(notificationOn);
            holder.subText.setVisibility(View.VISIBLE);
            holder.arrow.setVisibility(View.GONE);
            // Kept so setNotificationChecked can reach this switch later.
            notificationSwitch = holder.notificationSwitch;
            notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.onNotificationChanged(isChecked);
                }
            });
        } else if ( menuItems.get(i) == WebUrls.MENU_LOGIN ) {
            //ログイン・ログアウト
            holder.icon.setVisibility(View.VISIBLE);
            holder.subText.setVisibility(View.VISIBLE);
            holder.arrow.setVisibility(View.GONE);
            String filename;
            String pressedFilename;
            Bitmap logBtnNormal;
            // The login state picks the label, whether the warning subtext shows, and which pair
            // of asset images is used.
            if ( loggedIn ) {
                //ログアウト
                holder.mainText.setText(AppMessages.logoutLabel);
                holder.subText.setText(AppMessages.logoutWarning);
                filename = "setting/setting_btn_logout.png";
                pressedFilename = "setting/setting_btn_logout_on.png";
                // Only the normal image is loaded here for the background; both file names are
                // also handed to ButtonTouchListener.
                logBtnNormal = BitmapUtils.loadAssetFit(activity, filename, 0);
            } else {
                //ログイン
                holder.mainText.setText(AppMessages.loginLabel);
                holder.subText.setVisibility(View.GONE);
                filename = "setting/setting_btn_login.png";
                pressedFilename = "setting/setting_btn_login_on.png";
                logBtnNormal = BitmapUtils.loadAssetFit(activity, filename, 0);
            }
            Drawable logBtnNormalDr = new BitmapDrawable(activity.getResources(), logBtnNormal);
            holder.icon.setBackground(logBtnNormalDr);
            // The callback reads loggedIn when tapped, not when bound, and does nothing while no
            // listener is set.
            holder.icon.setOnTouchListener(new ButtonTouchListener(new ButtonTouchListener.TouchClickCallback() {
                @Override
                public void onClick(View v) {
                    if ( listener != null ) {
                        listener.onLoginToggled(loggedIn);
                    }
                }
            }, filename, pressedFilename, 0));
        } else if ( menuItems.get(i) == WebUrls.MENU_MEMBER_INFO ) {
            //会員情報変更
            holder.mainText.setText(AppMessages.memberInfoChange);
            holder.arrow.setText(">");
        } else if ( menuItems.get(i) == WebUrls.MENU_CREDIT_CARD ) {
            //クレジットカード登録
            holder.mainText.setText(AppMessages.creditCardRegister);
            holder.arrow.setText(">");
        } else if ( menuItems.get(i) == WebUrls.MENU_RESERVATION_INQUIRY ) {
            //予約照会
            holder.mainText.setText(AppMessages.reservationInquiry);
            holder.arrow.setText(">");
        } else if ( menuItems.get(i) == WebUrls.MENU_HOW_TO_USE ) {
            //ご利用の流れ
            holder.mainText.setText(AppMessages.howToUse);
            holder.arrow.setText(">");
        } else if ( menuItems.get(i) == WebUrls.MENU_FAQ ) {
            //よくある質問
            holder.mainText.setText(AppMessages.faq);
            holder.arrow.setText(">");
        } else if ( menuItems.get(i) == WebUrls.MENU_INQUIRY ) {
            //お問い合わせ
            holder.mainText.setText(AppMessages.inquiry);
            holder.arrow.setText(">");
        } else if ( menuItems.get(i) == WebUrls.MENU_SERVICE_INFO ) {
            //サービスについて
            holder.mainText.setText(AppMessages.pointsApp);
            holder.arrow.setText(">");
        } else if ( menuItems.get(i) == WebUrls.MENU_SUGOCA_HISTORY ) {
            //SUGOCA利用履歴
            holder.mainText.setText(AppMessages.sugocaHistory);
            holder.arrow.setText(">");
        } else if ( menuItems.get(i) == WebUrls.MENU_RESERVATION_DRAFT ) {
            //予約下書き
            holder.mainText.setText(AppMessages.reservationDraft);
            holder.subText.setVisibility(View.VISIBLE);
            holder.subText.setText(AppMessages.unavailableProducts);
            holder.arrow.setText(">");
        } else if ( menuItems.get(i) == WebUrls.MENU_RESERVATION_NOTES ) {
            //予約時の留意事項
            holder.mainText.setText(AppMessages.reservationNotes);
            holder.arrow.setText(">");
        } else if ( menuItems.get(i) == WebUrls.MENU_ACCESSIBILITY_INFO ) {
            //配慮が必要なお客様へ
            holder.mainText.setText(AppMessages.accessibilityInfo);
            holder.arrow.setText(">");
        } else if ( menuItems.get(i) == WebUrls.MENU_MEMBER_INFO ) {
            //会員情報の変更
            holder.mainText.setText(AppMessages.memberInfoChange);
            holder.arrow.setText(">");
        } else if ( menuItems.get(i) == WebUrls.MENU_APP_TERMS ) {
            //利用規約
            holder.mainText.setText(AppMessages.appTerms);
            holder.arrow.setText(">");
        } else if ( menuItems.get(i) == WebUrls.MENU_RESERVATION_TERMS ) {
            //予約時規約
            holder.mainText.setText(AppMessages.reservationTerms);
            holder.arrow.setText(">");
        } else if ( menuItems.get(i) == WebUrls.MENU_EX_SERVICE ) {
            //外部サービス
            holder.mainText.setText(AppMessages.exService);
            holder.arrow.setText(">");
        } else if ( menuItems.get(i) == WebUrls.MENU_EX_LINKAGE ) {
            //外部サービスとの連携
            holder.mainText.setText(AppMessages.exLinkage);
            holder.arrow.setText(">");
        } else if ( menuItems.get(i) == WebUrls.MENU_APP_VERSION ) {
            //アプリバージョン
            holder.mainText.setText(AppMessages.appVersion);
            // The arrow slot shows the version here instead of ">"; an appVersion of "2.1" appears
            // as "Ver 2.1".
            holder.arrow.setText("Ver " + appVersion);
        } else if ( menuItems.get(i) == WebUrls.MENU_REMEMBER_ALERT ) {
            /* リマインド設定 START */

            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            // Only this branch sets the container width.
            LayoutUtil.setWidth(holder.container, LayoutUtil.scaledDp(350.0f, LayoutUtil.widthRatio));
            holder.rememberAlertLayout.setVisibility(View.VISIBLE);
            holder.mainText.setText(AppMessages.startupAlert);
            holder.subText.setText(AppMessages.dailyReminder);
            // Detached first so restoring rememberAlertOn on a recycled row does not write
            // preferences, show the dialog or touch the alarm.
            holder.rememberAlertSwitch.setOnCheckedChangeListener(null);
            holder.rememberAlertSwitch.setChecked(rememberAlertOn);

            // The switch callback and the dialog listener keep this holder, so they update the row
            // bound here even after the rememberAlertSwitch field points at a later binding.
            final ViewHolder holderRef = holder;
            rememberAlertSwitch = holder.rememberAlertSwitch;

            rememberAlertSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The new state is saved and mirrored in rememberAlertOn at once. Turning on
                    // opens the time dialog, and turning off hides the label and cancels the
                    // alarm.
                    prefs.edit().putBoolean(WebUrls.PREF_KEY_SPRAE, isChecked).commit();
                    rememberAlertOn = isChecked;

                    if (isChecked) {
                        RememberAlertDialog dialog = new RememberAlertDialog();
                        dialog.setListener(new RememberAlertDialog.TimeListener() {
                            @Override
                            public void onTimeSelected(TimePicker timePicker) {
                                // Starts from now in the default zone and replaces only hour and
                                // minute, so the current seconds and milliseconds stay in the
                                // trigger time.
                                Calendar nowCalendar = Calendar.getInstance();
                                nowCalendar.setTimeInMillis(System.currentTimeMillis());
                                nowCalendar.setTimeZone(TimeZone.getDefault());
                                String timeText = "";
                                int hourOfDay, minute;

                                // getHour and getMinute exist from API 23; older versions use
                                // getCurrentHour and getCurrentMinute.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    hourOfDay = timePicker.getHour();
                                    minute = timePicker.getMinute();
                                    // The 24-hour value chooses AM or PM, and 12 is subtracted for
                                    // PM; hour 13 with minute 5 gives "PM 1:05" once the minute is
                                    // appended.
                                    if (timePicker.getHour() < 12) {
                                        timeText += "AM ";
                                        timeText += timePicker.getHour();
                                    } else {
                                        timeText += "PM ";
                                        timeText += timePicker.getHour() - 12;
                                    }
                                } else {
                                    hourOfDay = timePicker.getCurrentHour();
                                    minute = timePicker.getCurrentMinute();

                                    if (timePicker.getCurrentHour() < 12) {
                                        timeText += "AM ";
                                        timeText += timePicker.getCurrentHour();
                                    } else {
                                        timeText += "PM ";
                                        timeText += timePicker.getCurrentHour() - 12;
                                    }
                                }

                                // Hour and minute are saved so later binds of this row can rebuild
                                // the label.
                                prefs.edit().putInt(WebUrls.PREF_KEY_SPRAH, hourOfDay).commit();
                                prefs.edit().putInt(WebUrls.PREF_KEY_SPRAM, minute).commit();
                                nowCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                nowCalendar.set(Calendar.MINUTE, minute);
                                // If the chosen time has already passed today, the first alarm
                                // moves to tomorrow. At 20:00, choosing 07:30 gives 07:30 the next
                                // day, while choosing 21:00 stays today.
                                if (new Date(System.currentTimeMillis()).after(nowCalendar.getTime())) {
                                    nowCalendar.add(Calendar.DATE, 1);
                                }
                                timeText += ":" + String.format("%02d", minute);
                                holderRef.rememberAlertText.setVisibility(View.VISIBLE);
                                holderRef.rememberAlertText.setText(timeText);


                                // The off path builds the same intent with request code 1.
                                // PendingIntent matching ignores extras, so both paths refer to
                                // the same broadcast.
                                Intent intent = new Intent(activity, RememberAlertReceiver.class);
                                intent.putExtra("intent_alarm_id_key", 1000);
                                PendingIntent sender = PendingIntent.getBroadcast(activity, 1, intent, PendingIntent.FLAG_IMMUTABLE);

                                AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                                // RTC_WAKEUP fires at the wall-clock trigger time, and
                                // INTERVAL_DAY repeats it about every 24 hours.
                                am.setRepeating(AlarmManager.RTC_WAKEUP, nowCalendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);
                            }

                            @Override
                            public void onClose() {
                                // Closing the dialog turns reminders off. Unchecking the switch
                                // fires its listener again, which takes the off path: it hides the
                                // label and cancels the alarm.
                                prefs.edit().putBoolean(WebUrls.PREF_KEY_SPRAE, false).commit();
                                holderRef.rememberAlertSwitch.setChecked(false);
                            }
                        });

                        dialog.show(activity.getFragmentManager(), "rememberAlertDialog");
                    } else {
                        // Hidden on this holder, which is the row whose switch was turned off.
                        holderRef.rememberAlertText.setVisibility(View.GONE);
                        // 毎日のリマインダーを解除する
                        Intent intent = new Intent(activity, RememberAlertReceiver.class);
                        intent.putExtra("intent_alarm_id_key", 1000);
                        PendingIntent sender = PendingIntent.getBroadcast(activity, 1, intent, PendingIntent.FLAG_IMMUTABLE);

                        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                        // Cancels the PendingIntent itself and removes any alarm registered with a
                        // matching one.
                        sender.cancel();
                        am.cancel(sender);

                    }
                }
            });
            /* リマインド設定 END */

            holder.subText.setVisibility(View.VISIBLE);
            holder.arrow.setVisibility(View.GONE);
            // 初期状態
            if ( prefs.getBoolean(WebUrls.PREF_KEY_SPRAE, false)) {
                holder.rememberAlertText.setVisibility(View.VISIBLE);
                int savedHour = prefs.getInt(WebUrls.PREF_KEY_SPRAH, 0);
                int savedMinute = prefs.getInt(WebUrls.PREF_KEY_SPRAM, 0);
                String timeText = "";
                if ( savedHour < 12) {
                    timeText = "AM " + savedHour + ":" + String.format("%02d", savedMinute);
                } else {
                    timeText = "PM " + (savedHour - 12) + ":" + String.format("%02d", savedMinute);
                }
                holder.rememberAlertText.setText(timeText);
            } else {
                holder.rememberAlertText.setVisibility(View.GONE);
            }
        } else if ( menuItems.get(i) == WebUrls.MENU_APP_USAGE_HISTORY ) {
            //アプリ使用の履歴
            holder.mainText.setText(AppMessages.appUsageHistory);
            holder.arrow.setText(">");
        } else if ( menuItems.get(i) == WebUrls.MENU_SUGOCA_REGISTER ) {
            //SUGOCAカード登録
            holder.mainText.setText(AppMessages.sugocaRegister);
            holder.arrow.setText(">");
        }

        // The same view object is returned whether it was inflated or recycled, now filled for
        // position i.
        return view;
    }
}
