/*
 * Runs a started service that shows a floating overlay of volume sliders, one per audio stream,
 * and stops itself after a timeout. Each start checks overlay permission, removes any panel
 * already shown, builds and attaches a fresh panel, then schedules hideRunnable, which calls
 * stopSelf. onDestroy detaches the panel and cancels that runnable. Moving any slider writes the
 * stream volume at once and pushes the timeout back. The panel, windowManager, handler and
 * hideRunnable fields are shared across these callbacks and replaced on each start.
 */
package com.draritro.quickvolumecontrols;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

public class floatingPanelService extends Service
{
	AudioManager audioManager = null;
	SeekBar alarmSeekBar = null;
	SeekBar mediaSeekBar = null;
	SeekBar phoneSeekBar = null;
	SeekBar systemSeekBar = null;
	SeekBar callSeekBar = null;
	SeekBar notificationSeekBar = null;
	LinearLayout ringLayout;
	LinearLayout mediaLayout;
	LinearLayout alarmLayout;
	LinearLayout systemLayout;
	LinearLayout voiceLayout;
	LinearLayout notificationLayout;
	private WindowManager windowManager;
	private View panelView;
	ImageView closeImage = null;
	/**
	 * onStartCommand replaces this with the preference value before any timer is posted.
	 */
	public int panelDurationMillis = 3500;
	Handler handler = new Handler();
	Runnable hideRunnable;
	/**
	 * Uses GONE rather than INVISIBLE, so a hidden stream row takes no space in the panel.
	 */
	private void setRowVisible(LinearLayout row,boolean visibility)
	{
		if(visibility)
			row.setVisibility(View.VISIBLE);
		else
			row.setVisibility(View.GONE);
	}

	@Override
	public IBinder onBind(Intent intent){
		return null;
	}

	@Override
	public void onCreate(){
		super.onCreate();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		try{
		if(panelView !=null)
			windowManager.removeView(panelView);
		handler.removeCallbacks(hideRunnable);
		}catch(Exception ex){}
	}

	
	private void initVolumeBar(final SeekBar seekBar,final int streamType)
	{
		// The max is set before the progress so the current volume is checked against the stream's
		// own range. The listener is attached last so the initial setProgress does not write the
		// volume back.
		seekBar.setMax(audioManager.getStreamMaxVolume(streamType));
		seekBar.setProgress(audioManager.getStreamVolume(streamType));
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar){}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar){}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser)
			{
				
				// Runs on every progress change, including user drags; FLAG_PLAY_SOUND plays a
				// sound at the new level.
				audioManager.setStreamVolume(
						streamType,progress, AudioManager.FLAG_PLAY_SOUND);
				//repost the hide runnable since user is still using a panel
				handler.removeCallbacks(hideRunnable);
				// After any slider change, the panel stops 3 seconds after the last change,
				// regardless of the configured duration.
				handler.postDelayed(hideRunnable, 3000);
			}
		});
	}
	@SuppressLint("NewApi")
	public void showPanel(Context context) {
		try{
		
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater layoutInflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A preference picks the dark or light layout, and a stored colour, if present, overrides
		// that theme's default background.
		if(MyApplication.preferences.getBoolean("isDarkTheme", false)){
		panelView = layoutInflater.inflate(R.layout.float_dark_main,null);	
		panelView.setBackgroundColor(MyApplication.preferences.getInt("darkthemecolor",getResources().getColor(R.color.floating_panel_back_dark)));
		}
		else{
		panelView = layoutInflater.inflate(R.layout.float_main,null);
		panelView.setBackgroundColor(MyApplication.preferences.getInt("lightthemecolor",getResources().getColor(R.color.floating_panel_back_light)));
		}
		Display display = windowManager.getDefaultDisplay(); 
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		
		// The panel is the display width less 50 px (for example, 1080 becomes 1030) and as tall
		// as its content. NOT_FOCUSABLE leaves key focus with the app below, and NOT_TOUCH_MODAL
		// passes touches outside the panel to the windows behind it.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(width-50,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				,
				PixelFormat.TRANSLUCENT);
		
		alarmSeekBar = (SeekBar)panelView.findViewById(R.id.seekBarAlarm);
		mediaSeekBar = (SeekBar)panelView.findViewById(R.id.seekBarMedia);
		phoneSeekBar = (SeekBar)panelView.findViewById(R.id.seekBarPhone);
		systemSeekBar = (SeekBar)panelView.findViewById(R.id.seekBarSystem);
		callSeekBar = (SeekBar)panelView.findViewById(R.id.seekBarCall);
		notificationSeekBar = (SeekBar)panelView.findViewById(R.id.seekBarNotification);
		ringLayout = (LinearLayout)panelView.findViewById(R.id.viewRing);
		mediaLayout = (LinearLayout)panelView.findViewById(R.id.viewMedia);
		alarmLayout = (LinearLayout)panelView.findViewById(R.id.viewAlarm);
		systemLayout = (LinearLayout)panelView.findViewById(R.id.viewSystem);
		voiceLayout = (LinearLayout)panelView.findViewById(R.id.viewVoice);
		notificationLayout = (LinearLayout)panelView.findViewById(R.id.viewNotification);
		closeImage = (ImageView)panelView.findViewById(R.id.imgCloseFloat);
		closeImage.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				stopSelf();
			}
		});
		
		
		initVolumeBar(alarmSeekBar,AudioManager.STREAM_ALARM);
		initVolumeBar(mediaSeekBar,AudioManager.STREAM_MUSIC);
		initVolumeBar(phoneSeekBar,AudioManager.STREAM_RING);
		initVolumeBar(systemSeekBar,AudioManager.STREAM_SYSTEM);
		initVolumeBar(callSeekBar,AudioManager.STREAM_VOICE_CALL);
		initVolumeBar(notificationSeekBar,AudioManager.STREAM_NOTIFICATION);
			// Centres the panel on screen, shifted 100 px on the y axis.
			params.gravity = Gravity.CENTER;
			params.x = 0;
			params.y = 100;
		
		String[] arrayVolumeBar = getApplicationContext().getResources().getStringArray(R.array.volumebar_array);
		// The default, ALL, leaves every row as the layout defines it. Any other value is tested
		// per entry with contains, a substring match, so an entry shows when its text occurs
		// anywhere in the stored string.
		String selectedItems = MyApplication.preferences.getString("SelectedItems", "ALL");
		//loop the volume bar array
		for(int count=0; count < arrayVolumeBar.length; count++){
			if(!selectedItems.equals("ALL")){
				boolean visibility = selectedItems.contains(arrayVolumeBar[count]);
				// Array index maps to a row: 0 ring, 1 notification, 2 media, 3 alarm, 4 system, 5
				// voice call; higher indexes change nothing.
				switch(count){
					case 0:
						setRowVisible(ringLayout,visibility);
						break;
					case 1:
						setRowVisible(notificationLayout,visibility);
						break;
					case 2:
						setRowVisible(mediaLayout,visibility);
						break;
					case 3:
						setRowVisible(alarmLayout,visibility);
						break;
					case 4:
						setRowVisible(systemLayout,visibility);
						break;
					case 5:
						setRowVisible(voiceLayout,visibility);
						break;
				}
			}
		}
		// Added last so the window appears fully configured. Any exception here is logged,
		// leaving no panel, but the hide timer still stops the service.
		windowManager.addView(panelView, params);
		}
		catch(Exception ex)
		{
			Log.e("floatingPanelService", "The floating panel could not be shown", ex);
		}
		
	}
	
	

	

	@Override
    public int onStartCommand(Intent intent, int flags, int startId){
		super.onStartCommand(intent, flags, startId);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String CHANNEL_ID = "com.example.quickvolumecontrols.notif";
			Notification notification =
	                new Notification.Builder(this, CHANNEL_ID)
	                        .setContentTitle("")
	                        .setContentText("")
	                        .build();
			// Runs before the permission check, so the service enters the foreground even on the
			// path that returns without a panel, which therefore stops the service itself.
			startForeground(94444, notification);
        }
		  
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {  
			// Without overlay permission a TYPE_SYSTEM_ALERT window cannot be added, so the
			// service tells the user and stops before building anything; any failure showing the
			// toast is ignored.
			if (!Settings.canDrawOverlays(getApplicationContext())) {
				try{
					Toast.makeText(getApplicationContext(), getString(R.string.txt_floatingPermission), Toast.LENGTH_LONG).show();
				}catch(Exception ex){}
					stopSelf();
					return START_NOT_STICKY;
			}
		}

		try{
			// A repeat start while a panel is shown detaches the old panel and cancels its timer,
			// so the earlier runnable cannot stop the service before the new timeout. Failures
			// here are ignored.
			if(panelView!=null && windowManager!=null){
				windowManager.removeView(panelView);
				handler.removeCallbacks(hideRunnable);
			}
		}catch(Exception ex){}
		
		// The preference is stored in seconds with a default of 5; for example, 8 becomes 8000 ms.
		panelDurationMillis=MyApplication.preferences.getInt("PanelDurationSeconds", 5)*1000;
		showPanel(this.getApplicationContext());
		// Created after showPanel. Slider listeners read this field when they fire, so they repost
		// the current runnable.
		hideRunnable = new Runnable() {
	        @Override
	        public void run() {
	        	stopSelf();
	        }
	    };
		handler.postDelayed(hideRunnable, panelDurationMillis);
		
		
        return START_NOT_STICKY;
    }
}
