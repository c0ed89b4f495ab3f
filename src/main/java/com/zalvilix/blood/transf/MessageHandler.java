/*
 * Acts on message codes posted by the command reader and by timers, reading and updating the
 * shared static fields of BloodGlucoseInterface. Code 0 passes a completed command to
 * processReceivedData, code 3 handles a command whose end byte never came, codes 4 and 5 ask for a
 * resend, code 1 moves a waiting blood request into the data state, and code 2 sends feedback
 * command 7 with pullRetryFlag set only for that call.
 */
package com.zalvilix.blood.transf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MessageHandler extends Handler {
	final BloodGlucoseInterface owner;
	public MessageHandler(BloodGlucoseInterface o) {
		super();
		owner = o;
	}

	public MessageHandler(BloodGlucoseInterface o,Looper looper) {
		super(looper);
		owner = o;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch(msg.what){
		case 0: // a complete command was received
			BellLog.info("BloodGlucoseInterface", "dev-> handle mesg 1,mState="+BloodGlucoseInterface.state);
			byte[] buffer = msg
					.getData()
					.getByteArray(
							"receive");
			if (buffer != null)
				owner.processReceivedData(buffer);
			BloodGlucoseInterface.retryCount = 0;
			break;
		case 1: // timer out
			BellLog.info("BloodGlucoseInterface", "dev-timer out,mState="+BloodGlucoseInterface.state+". *6*");
			if (BloodGlucoseInterface.state == DeviceState.STATE_REQUEST_DRIP_BLOOD) {
				BloodGlucoseInterface.state = DeviceState.STATE_WAIT_DATA_CURRENT;
				BloodGlucoseInterface.pullRetryFlag = 0;
				TransfManager.getInstance(owner.context).onCallback(0,11);
			}
			break;
		case 2:
			BloodGlucoseInterface.pullRetryFlag = 1;
			owner.sendFeedbackCommand(7);
			BloodGlucoseInterface.pullRetryFlag = 0;
			break;
		case 3: // no end byte arrived in time
			BellLog.info("BloodGlucoseInterface", "dev-730ms out.receive data.iIndex="+BloodGlucoseInterface.retryCount+".resend!!");		
			// Only a partial command of more than one byte is acted on; with one byte or none the
			// timeout is dropped.
			if(BloodGlucoseInterface.retryCount>1){
				BloodGlucoseInterface.receiveIndex = BloodGlucoseInterface.retryCount;
				if(BloodGlucoseInterface.state!=DeviceState.STATE_SET_DETECT_MODE)
					owner.processReceivedData(BloodGlucoseInterface.receiveBuffer);
				else
					owner.sendCommand(7,0);
				BloodGlucoseInterface.retryCount = 0;
			}
			break;
		case 4: // invalid command
			// The count is tested before it is raised, so the seventh invalid command in a row
			// reports error 23 instead of asking again; the count resets when a command end byte
			// arrives.
			if(BloodGlucoseInterface.pdRetryCount++>5){
				TransfManager.getInstance(owner.context).onCallback(0,23);
				BellLog.info("BloodGlucoseInterface", "dev->continue 5 invalid cmd--exit");
				break;
			}
			BloodGlucoseInterface.retryCount = 0;
			
			if(BloodGlucoseInterface.state==DeviceState.STATE_SET_DETECT_MODE)
				owner.sendCommand(7,0);
			else
				owner.sendCommand(19,0);

			break;
		case 5: // too short message
			BellLog.info("BloodGlucoseInterface", "dev->too short meassage resend");
			BloodGlucoseInterface.retryCount = 0;
			if(BloodGlucoseInterface.state==DeviceState.STATE_SET_DETECT_MODE)
				owner.sendCommand(7,0);
			else
				owner.sendCommand(19,0);
			break;
		}
    }
}
