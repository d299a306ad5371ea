/*
 * A SocketThread aimed at a port on this device that sends the current display rotation, as
 * "rotation;" plus its number, right after each connection.
 */
package com.quarero.carnet.m.mirroring.socket;

import android.content.Context;
import android.view.WindowManager;

public class MirroringServerSocket  extends SocketThread{
	public static final int MIRRORING_LOCAL_SERVICE_PORT = 7154;

	private Context mContext;

	public MirroringServerSocket(Context context){
		mContext = context;
		setDest("127.0.0.1",MIRRORING_LOCAL_SERVICE_PORT);
	}

	@Override
	protected void onConnected() {
		super.onConnected();
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int rota = wm.getDefaultDisplay().getRotation();
		write("rotation;"+Integer.toString(rota));
	}
}
