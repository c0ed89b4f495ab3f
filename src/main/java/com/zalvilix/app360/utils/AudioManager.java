/*
 * Speaks short audio prompts and spoken readings through one shared MediaPlayer held in a
 * process-wide singleton. Single prompts go through a voicePrompt overload, optionally repeated
 * and optionally after a one-second delay. Readings and times become a queue of raw-resource
 * descriptors, which playBroadcast feeds to the player one clip per completion. Every method that
 * starts audio first releases or stops the current player, so a new prompt cuts off whatever was
 * playing. The static mMute flag blocks all new playback, and resources come from the context last
 * passed to getInstance.
 */
package com.zalvilix.app360.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

import com.zalvilix.app360_2.R;

import java.io.IOException;
import java.util.ArrayList;

public class AudioManager {
	/**
	 * Static, so muting applies to every caller; it is read only when a prompt or broadcast
	 * starts, so setting it neither stops audio already playing nor a broadcast chain already
	 * queued.
	 */
	public static boolean mMute = false;
	/**
	 * Indices 0 to 10 line up with the numbers 0 to 10, so the broadcast code can index this array
	 * with a digit's value.
	 */
	public static final int[] audioResArray = new int[]{ 
		R.raw.audio_0, 
		R.raw.audio_1, 
		R.raw.audio_2,
		R.raw.audio_3, 
		R.raw.audio_4, 
		R.raw.audio_5, 
		R.raw.audio_6, 
		R.raw.audio_7,
		R.raw.audio_8, 
		R.raw.audio_9,
		R.raw.audio_10,
		R.raw.audio_dian,
		R.raw.audio_mmol,
		R.raw.audio_add,
		R.raw.audio_insert,
		R.raw.audio_blood,
		R.raw.audio_result
	};
	private static AudioManager mInstance = null;
	private Context mContext = null;
	private MediaPlayer mpVoicePrompt = null;
	/**
	 * Queue of opened AssetFileDescriptors stored as Object and cast back when used; each one is
	 * closed either by playBroadcast after it is handed to the player or by clearQueue, and the
	 * list is created by the first broadcast.
	 */
	private ArrayList<Object> mAssetFileDescriptorList = null;
	/**
	 * Remaining plays for the repeating overloads; it is shared, so starting a new repeated prompt
	 * overwrites the count of the one it replaces.
	 */
	private int mRetryCount = 0;
	
	/**
	 * Creates the instance on the first call and on every call replaces the stored context, so
	 * resource lookups use the most recent caller's context.
	 */
	public static AudioManager getInstance(Context context)
	{
		if(mInstance == null)
			mInstance = new AudioManager();
		
		mInstance.mContext = context;
		
		return mInstance;
	}
	
	public void startVoicePrompt(final int audioRes) 
	{
		// new Handler() binds to the calling thread's Looper, so the caller needs a thread that
		// has one, and the prompt then runs on that thread 1000 ms later.
		new Handler().postDelayed(new Runnable()
        {

            @Override
            public void run() {
            	voicePrompt(audioRes);
            }

        }, 1000);	
	}
	
	public void startVoicePrompt(final int audioRes, final int retryCount) 
	{
		new Handler().postDelayed(new Runnable()
        {

            @Override
            public void run() {
            	voicePrompt(audioRes, retryCount);
            }

        }, 1000);	
	}
	
	/**
	 * The int is forwarded as the repeat count of the Uri overload, not as a resource id.
	 */
	public void startVoicePrompt(final int audioRes, final Uri uri) 
	{
		new Handler().postDelayed(new Runnable()
        {

            @Override
            public void run() {
            	voicePrompt(uri, audioRes);
            }

        }, 1000);	
	}
	
	private void voicePrompt(int audioRes)
	{
		if(!mMute && mContext != null)
		{
			// Releasing first keeps only one player alive, so a new prompt cuts off the previous
			// one instead of overlapping it.
			if(mpVoicePrompt != null) {
				mpVoicePrompt.release();
				mpVoicePrompt=null;
			}
			// create returns null if the resource cannot be prepared; then nothing plays and the
			// field stays null.
			mpVoicePrompt = MediaPlayer.create(mContext, audioRes); 
			if(mpVoicePrompt != null)
			{
				mpVoicePrompt.start();
				mpVoicePrompt.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
		
					@Override
					public void onCompletion(MediaPlayer mp) {
						if(mpVoicePrompt != null) {
							mpVoicePrompt.release();
							mpVoicePrompt=null;
						}
					}
					
				});
				mpVoicePrompt.setOnErrorListener(new MediaPlayer.OnErrorListener(){
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						if(mpVoicePrompt != null) {
							mpVoicePrompt.release();
							mpVoicePrompt=null;
						}
						// Returning false makes MediaPlayer also call the completion listener,
						// which then finds the field already null.
						return false;
					}
				});
			}
		}
	}
	
	private void voicePrompt(int audioRes, int retryCount)
	{
		if(!mMute && mContext != null)
		{
			if(mpVoicePrompt != null) {
				mpVoicePrompt.release();
				mpVoicePrompt=null;
			}
			// Set before create so the completion listener counts this prompt's plays: with 3 the
			// clip plays, the count drops to 2 and then 1 with a restart each time, and at 0 the
			// player is released, three plays in all; 0 or 1 gives a single play.
			mRetryCount = retryCount;
			mpVoicePrompt = MediaPlayer.create(mContext, audioRes); 
			if(mpVoicePrompt != null)
			{
				mpVoicePrompt.start();
				mpVoicePrompt.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
		
					@Override
					public void onCompletion(MediaPlayer mp) {
						// replay until the requested repeat count is used up
						mRetryCount--;
						if(mRetryCount <= 0)
						{
							if(mpVoicePrompt != null) {
								mpVoicePrompt.release();
								mpVoicePrompt=null;
							}
						}
						else
						{
							mpVoicePrompt.start();
						}
					}
					
				});
				mpVoicePrompt.setOnErrorListener(new MediaPlayer.OnErrorListener(){
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						if(mpVoicePrompt != null) {
							mpVoicePrompt.release();
							mpVoicePrompt=null;
						}
						return false;
					}
				});
			}
		}
	}
	
	private void voicePrompt(Uri uri, int retryCount)
	{
		if(!mMute && mContext != null && uri != null)
		{
			if(mpVoicePrompt != null) {
				mpVoicePrompt.release();
				mpVoicePrompt=null;
			}
			mRetryCount = retryCount;
			mpVoicePrompt = MediaPlayer.create(mContext, uri); 
			if(mpVoicePrompt != null)
			{
				mpVoicePrompt.start();
				mpVoicePrompt.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
		
					@Override
					public void onCompletion(MediaPlayer mp) {
						mRetryCount--;
						if(mRetryCount <= 0)
						{
							if(mpVoicePrompt != null) {
								mpVoicePrompt.release();
								mpVoicePrompt=null;
							}
						}
						else
						{
							mpVoicePrompt.start();
						}
					}
					
				});
				mpVoicePrompt.setOnErrorListener(new MediaPlayer.OnErrorListener(){
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						if(mpVoicePrompt != null) {
							mpVoicePrompt.release();
							mpVoicePrompt=null;
						}
						return false;
					}
				});
			}
		}
	}
	
	/**
	 * Only the current player is stopped; queued broadcast descriptors stay until the next
	 * broadcast's clearQueue closes them, and a released player fires no completion, so a running
	 * broadcast chain ends here.
	 */
	public void stopVoicePrompt() {
		if(mpVoicePrompt != null)
		{
			mpVoicePrompt.stop();
			mpVoicePrompt.release();
			mpVoicePrompt=null;
		}
	} 

	public void broadcastTestResult(String result)
	{
		if(!mMute)
		{
			int resultLength = result.length();
			// A 3- or 4-character reading such as "5.6" or "12.3" is spoken clip by clip; four
			// characters means a tens digit comes first. "12.3" queues result, 1, 10, 2, point, 3,
			// mmol, and "10.5" sets isZero and queues result, 1, 10, point, 5, mmol.
			if(resultLength == 3 || resultLength == 4)
			{
				boolean isTen = false;
				boolean isZero = false;
				if(resultLength == 4)
				{
					isTen = true;
					if(result.charAt(1) == '0')
						isZero = true;
				}
				if(mAssetFileDescriptorList == null)
					mAssetFileDescriptorList = new ArrayList<Object>();
				// Closes descriptors left from an interrupted broadcast before new ones are
				// queued.
				clearQueue();
				mAssetFileDescriptorList.add(mContext.getResources().openRawResourceFd(R.raw.audio_result));
				for(int i = 0;i < resultLength;i++)
				{
					char ch = result.charAt(i);
					switch(ch)
					{
					case '.':
						mAssetFileDescriptorList.add(mContext.getResources().openRawResourceFd(R.raw.audio_dian));
						break;
					case '0':
						// a zero units digit after the tens is not spoken
						if(isZero)
						{
							// Only the first zero is skipped: "10.0" drops the 0 at index 1 but
							// still speaks the final 0.
							isZero = false;
							break;
						}
						mAssetFileDescriptorList.add(mContext.getResources().openRawResourceFd(audioResArray[0]));
						break;
					case '1':
					case '2':
					case '3':
					case '4':
					case '5':
					case '6':
					case '7':
					case '8':
					case '9':
						// Turns the digit character into its value, e.g. '7' to 7, to pick its
						// clip.
						mAssetFileDescriptorList.add(mContext.getResources().openRawResourceFd(audioResArray[Integer.valueOf(String.valueOf(ch))]));
						// isTen is set only for 4-character input and is cleared after the first
						// nonzero digit, so the 10 clip follows the tens digit once.
						if(isTen)
						{
							mAssetFileDescriptorList.add(mContext.getResources().openRawResourceFd(R.raw.audio_10));
							isTen = false;
						}
						break;
					}
				}
				mAssetFileDescriptorList.add(mContext.getResources().openRawResourceFd(R.raw.audio_mmol));
				if(mpVoicePrompt != null) {
					mpVoicePrompt.stop();
					mpVoicePrompt.release();
					mpVoicePrompt=null;
				}
				// A fresh player whose completion callback pulls the next clip; the call below
				// starts the chain with the first one.
				mpVoicePrompt = new MediaPlayer();
				mpVoicePrompt.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
					@Override
					public void onCompletion(MediaPlayer mp) {
						playBroadcast();
					}
				});
				playBroadcast();
			}
			else
			{
				// Any other length is compared with the two string resources, and a string
				// matching neither plays nothing; these prompts start at once, without
				// startVoicePrompt's delay.
				if(result.equals(mContext.getResources().getString(R.string.blood_sugar_level_high)))
				{
					voicePrompt(R.raw.audio_err_high);
				}
				else if(result.equals(mContext.getResources().getString(R.string.blood_sugar_level_low)))
				{
					voicePrompt(R.raw.audio_err_low);
				}
			}
		}
	}
	
	// closes every queued descriptor and empties the queue
	private void clearQueue()
	{
		for(Object o : mAssetFileDescriptorList)
		{
			if(o != null)
			{
				// A failing close is logged and the loop goes on, so one bad descriptor does not
				// leave the rest open.
				try {
					((AssetFileDescriptor) o).close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		mAssetFileDescriptorList.clear();
	}
	
	// plays the queued clips one after another; releases the player when the queue is empty
	private void playBroadcast()
	{
		if(!mAssetFileDescriptorList.isEmpty() && mpVoicePrompt != null)
		{
			// reset puts the player back in the idle state so that setDataSource is allowed again
			// for each clip.
			mpVoicePrompt.reset();
			AssetFileDescriptor afd = (AssetFileDescriptor) mAssetFileDescriptorList.get(0);
        	mAssetFileDescriptorList.remove(0);
			try 
            {
            	if(afd != null)
            	{
            		mpVoicePrompt.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            		mpVoicePrompt.prepare();
            		mpVoicePrompt.start();
            	}
			} 
            catch (Exception err) 
            {
            	err.printStackTrace();
			}
			finally
			{
				// Closing right after setDataSource is allowed because the player keeps its own
				// copy of the descriptor; the finally also closes it when preparation throws.
				if(afd != null)
				{
					try {
						afd.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} 
			}
		}
		else
		{
			// With the queue empty, releasing the player ends the chain, since no further
			// completion callback will fire.
			if(mpVoicePrompt != null)
			{
				mpVoicePrompt.release();
				mpVoicePrompt=null;
			}
		}
	}
	
	/**
	 * Hours below 10 use one clip. Otherwise hours of 20 and above add the tens digit, then 10 and a
	 * nonzero units digit follow, so 15 gives 10, 5, 23 gives 2, 10, 3 and 10 gives 10 alone.
	 * Minutes of 10 or more give the tens digit then 10, and a nonzero units digit follows, so 45
	 * gives 4, 10, 5 and 7 gives 7.
	 */
	public void broadcastCheckTime(int hour, int minute)
	{
		if(!mMute)
		{
			if(mAssetFileDescriptorList == null)
				mAssetFileDescriptorList = new ArrayList<Object>();
			clearQueue();
			// Queue order: start clip, hour clips, point separator, minute clips, end clip.
			mAssetFileDescriptorList.add(mContext.getResources().openRawResourceFd(R.raw.audio_check_time_start));
			if(hour < 10)
			{
				mAssetFileDescriptorList.add(mContext.getResources().openRawResourceFd(audioResArray[hour]));
			}
			else
			{
				if(hour >= 20)
					mAssetFileDescriptorList.add(mContext.getResources().openRawResourceFd(audioResArray[hour/10]));
				mAssetFileDescriptorList.add(mContext.getResources().openRawResourceFd(R.raw.audio_10));
				int tmp = hour % 10;
				if(tmp > 0)
					mAssetFileDescriptorList.add(mContext.getResources().openRawResourceFd(audioResArray[tmp]));
			}
			mAssetFileDescriptorList.add(mContext.getResources().openRawResourceFd(R.raw.audio_dian));
			// Minutes 10 to 19 still speak the tens digit, so 10 gives 1, 10, unlike hour 10,
			// which gives 10 alone; minute 0 adds nothing, so 8:00 is start, 8, point, end.
			if(minute >= 10)
			{
				int tmp = minute/10;
				mAssetFileDescriptorList.add(mContext.getResources().openRawResourceFd(audioResArray[tmp]));
				mAssetFileDescriptorList.add(mContext.getResources().openRawResourceFd(R.raw.audio_10));
			}
			if(minute % 10 > 0)
				mAssetFileDescriptorList.add(mContext.getResources().openRawResourceFd(audioResArray[minute % 10]));
			mAssetFileDescriptorList.add(mContext.getResources().openRawResourceFd(R.raw.audio_check_time_end));
			if(mpVoicePrompt != null) {
				mpVoicePrompt.stop();
				mpVoicePrompt.release();
				mpVoicePrompt=null;
			}
			mpVoicePrompt = new MediaPlayer();
			mpVoicePrompt.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
				@Override
				public void onCompletion(MediaPlayer mp) {
					playBroadcast();
				}
			});
			playBroadcast();
		}
	}
}
