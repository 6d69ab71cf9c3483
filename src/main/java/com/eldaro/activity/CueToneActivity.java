/*
 * Lets the user pick one of five notification tones: each row previews its sound through a
 * SoundPool and saves the chosen raw resource ID through PreferencesManager. On the next launch,
 * initData reads that ID back and ticks the matching box. onCreate must run initView before
 * initData, since initData writes to the checkbox views. The sound map keys 1–5 pair with
 * onItem1Click to onItem5Click and with the raw resources notice, notice1, notice2, notice3 and
 * shake_sound, in that order.
 */
package com.eldaro.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldaro.R;
import com.eldaro.tool.PreferencesManager;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class CueToneActivity extends Activity implements View.OnClickListener{

	private static final int REQ_CHOISE_PHOTO = 1;
	private static final int REQ_TAKE_PHOTO = 2;
	private static final int REQ_CROP_PHOTO = 3;

	private ImageView imgHead = null;
	private Map<String, SoftReference<Bitmap>> map = new HashMap<String, SoftReference<Bitmap>>();
	private Uri mImageUri; 

	private ImageView chkItem1;
	private ImageView chkItem2;
	private ImageView chkItem3;
	private ImageView chkItem4;
	private ImageView chkItem5;

	/**
	 * The pool and the key-to-sample map are built once in initSound and released in onDestroy;
	 * playSound relies on both being set.
	 */
	SoundPool sp;
	HashMap<Integer, Integer> spMap;
	/**
	 * -1 means no stream has been started yet; otherwise it holds the ID from the last play, so
	 * the next preview can stop it.
	 */
	private int streamID=-1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View view = View.inflate(this, R.layout.activity_cue_tone, null);
		setContentView(view);

		initView();
		initData();
		initSound();
	}

	private void initView(){
		TextView lblCaption=((TextView)findViewById(R.id.lblCaption));
		lblCaption.setText("设置");

		TextView btnBack=(TextView)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		chkItem1=(ImageView) findViewById(R.id.chkItem1);
		chkItem2=(ImageView) findViewById(R.id.chkItem2);
		chkItem3=(ImageView) findViewById(R.id.chkItem3);
		chkItem4=(ImageView) findViewById(R.id.chkItem4);
		chkItem5=(ImageView) findViewById(R.id.chkItem5);

	}

	public void initSound(){  
		// Up to 10 streams may play at once on the system stream; the last argument is srcQuality,
		// passed as 0.
		sp=new SoundPool(10, AudioManager.STREAM_SYSTEM,0); 
		spMap = new HashMap<Integer, Integer>();  
		// load returns a sample ID at once while decoding continues in the background; the map
		// keys 1–5 are the values playSound expects.
		spMap.put(1, sp.load(this, R.raw.notice, 1));
		spMap.put(2, sp.load(this, R.raw.notice1, 1));
		spMap.put(3, sp.load(this, R.raw.notice2, 1));
		spMap.put(4, sp.load(this, R.raw.notice3, 1));
		spMap.put(5, sp.load(this, R.raw.shake_sound, 1));
	}  

	/**
	 * sound must be a key from 1 to 5 of spMap; any other key yields null, which fails when
	 * unboxed for play. number is the loop count, so 0 plays the sound once.
	 */
	public void playSound(int sound, int number){  
		// Stops the previous preview, so taps in quick succession never overlap.
		if(streamID!=-1)sp.stop(streamID);
		AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		float volumnCurrent = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
		// Scales playback to the user's system volume: with current 5 and max 7, the ratio is
		// about 0.71 for both the left and right channels.
		float volumnRatio = volumnCurrent/audioMaxVolumn;
		// The arguments after the volumes are priority 1, the loop count and rate 1 (normal
		// speed); the returned ID is kept for the next stop.
		streamID=sp.play(spMap.get(sound),volumnRatio,volumnRatio,1,number,1);
	}  

	/**
	 * getTone returns the raw resource ID saved by an item click; a value that matches none of the
	 * five cases ticks no box here.
	 */
	private void initData(){
		int res=PreferencesManager.getInstance(getApplicationContext()).getTone();
		switch(res) {
		case R.raw.notice:
			chkItem1.setImageResource(R.drawable.icon_checkbox_selected);
			break;
		case R.raw.notice1:
			chkItem2.setImageResource(R.drawable.icon_checkbox_selected);
			break;
		case R.raw.notice2:
			chkItem3.setImageResource(R.drawable.icon_checkbox_selected);
			break;
		case R.raw.notice3:
			chkItem4.setImageResource(R.drawable.icon_checkbox_selected);
			break;
		case R.raw.shake_sound:
			chkItem5.setImageResource(R.drawable.icon_checkbox_selected);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the loaded samples; sp is set here because onCreate calls initSound.
		sp.release();
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.btnBack:
			finish();
			break;
		}
	}

	/**
	 * The public void (View) signature is the form Android's onClick layout attribute invokes.
	 * Each item handler previews its tone, ticks its own box, unticks the other four and saves the
	 * tone's raw resource ID for initData.
	 */
	public void onItem1Click(View view){
		playSound(1,0);
		chkItem1.setImageResource(R.drawable.icon_checkbox_selected);
		chkItem2.setImageResource(R.drawable.icon_checkbox_unselected);
		chkItem3.setImageResource(R.drawable.icon_checkbox_unselected);
		chkItem4.setImageResource(R.drawable.icon_checkbox_unselected);
		chkItem5.setImageResource(R.drawable.icon_checkbox_unselected);
		PreferencesManager.getInstance(getApplicationContext()).setTone(R.raw.notice);
	}
	public void onItem2Click(View view){
		playSound(2,0);
		chkItem1.setImageResource(R.drawable.icon_checkbox_unselected);
		chkItem2.setImageResource(R.drawable.icon_checkbox_selected);
		chkItem3.setImageResource(R.drawable.icon_checkbox_unselected);
		chkItem4.setImageResource(R.drawable.icon_checkbox_unselected);
		chkItem5.setImageResource(R.drawable.icon_checkbox_unselected);
		PreferencesManager.getInstance(getApplicationContext()).setTone(R.raw.notice1);
	}
	public void onItem3Click(View view){
		playSound(3,0);
		chkItem1.setImageResource(R.drawable.icon_checkbox_unselected);
		chkItem2.setImageResource(R.drawable.icon_checkbox_unselected);
		chkItem3.setImageResource(R.drawable.icon_checkbox_selected);
		chkItem4.setImageResource(R.drawable.icon_checkbox_unselected);
		chkItem5.setImageResource(R.drawable.icon_checkbox_unselected);
		PreferencesManager.getInstance(getApplicationContext()).setTone(R.raw.notice2);
	}
	public void onItem4Click(View view){
		playSound(4,0);
		chkItem1.setImageResource(R.drawable.icon_checkbox_unselected);
		chkItem2.setImageResource(R.drawable.icon_checkbox_unselected);
		chkItem3.setImageResource(R.drawable.icon_checkbox_unselected);	
		chkItem4.setImageResource(R.drawable.icon_checkbox_selected);
		chkItem5.setImageResource(R.drawable.icon_checkbox_unselected);
		PreferencesManager.getInstance(getApplicationContext()).setTone(R.raw.notice3);
	}
	public void onItem5Click(View view){
		playSound(5,0);
		chkItem1.setImageResource(R.drawable.icon_checkbox_unselected);
		chkItem2.setImageResource(R.drawable.icon_checkbox_unselected);
		chkItem3.setImageResource(R.drawable.icon_checkbox_unselected);
		chkItem4.setImageResource(R.drawable.icon_checkbox_unselected);
		chkItem5.setImageResource(R.drawable.icon_checkbox_selected);
		PreferencesManager.getInstance(getApplicationContext()).setTone(R.raw.shake_sound);
	}

}
