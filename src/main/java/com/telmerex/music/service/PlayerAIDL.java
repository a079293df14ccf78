package com.telmerex.music.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.telmerex.music.Status;

/**
 * The binder interface of MusicPlayerService: MusicPlayerServiceManager drives the service's
 * player through it. Status travels as the Parcelable it is.
 */
public interface PlayerAIDL extends IInterface {
	void play(String url) throws RemoteException;

	void resumePlay() throws RemoteException;

	void pause() throws RemoteException;

	void stop() throws RemoteException;

	void reset() throws RemoteException;

	void seekTo(int position) throws RemoteException;

	void setLooping(boolean looping) throws RemoteException;

	void setVolume(float volume) throws RemoteException;

	int getDuration() throws RemoteException;

	int getCurrentPosition() throws RemoteException;

	int getBuffer() throws RemoteException;

	int getAudioSessionId() throws RemoteException;

	boolean isPlaying() throws RemoteException;

	Status getPlayerStatus() throws RemoteException;

	String getMusicUrl() throws RemoteException;

	void destroyPlayer() throws RemoteException;

	/**
	 * Service-side binder; onTransact unpacks each call, in the order the Proxy wrote it, and writes
	 * the reply.
	 */
	abstract class Stub extends Binder implements PlayerAIDL {
		private static final String DESCRIPTOR = "com.telmerex.music.service.PlayerAIDL";
		static final int TRANSACTION_play = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_resumePlay = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_reset = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_seekTo = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_setLooping = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_setVolume = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_getDuration = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_getCurrentPosition = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_getBuffer = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_getAudioSessionId = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_isPlaying = IBinder.FIRST_CALL_TRANSACTION + 12;
		static final int TRANSACTION_getPlayerStatus = IBinder.FIRST_CALL_TRANSACTION + 13;
		static final int TRANSACTION_getMusicUrl = IBinder.FIRST_CALL_TRANSACTION + 14;
		static final int TRANSACTION_destroyPlayer = IBinder.FIRST_CALL_TRANSACTION + 15;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static PlayerAIDL asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// In the same process the service's object is used directly.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof PlayerAIDL) {
				return (PlayerAIDL) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			if (code < TRANSACTION_play || code > TRANSACTION_destroyPlayer) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
			case TRANSACTION_play:
				this.play(data.readString());
				reply.writeNoException();
				break;
			case TRANSACTION_resumePlay:
				this.resumePlay();
				reply.writeNoException();
				break;
			case TRANSACTION_pause:
				this.pause();
				reply.writeNoException();
				break;
			case TRANSACTION_stop:
				this.stop();
				reply.writeNoException();
				break;
			case TRANSACTION_reset:
				this.reset();
				reply.writeNoException();
				break;
			case TRANSACTION_seekTo:
				this.seekTo(data.readInt());
				reply.writeNoException();
				break;
			case TRANSACTION_setLooping:
				this.setLooping(data.readInt() != 0);
				reply.writeNoException();
				break;
			case TRANSACTION_setVolume:
				this.setVolume(data.readFloat());
				reply.writeNoException();
				break;
			case TRANSACTION_getDuration:
				int getDurationResult = this.getDuration();
				reply.writeNoException();
				reply.writeInt(getDurationResult);
				break;
			case TRANSACTION_getCurrentPosition:
				int getCurrentPositionResult = this.getCurrentPosition();
				reply.writeNoException();
				reply.writeInt(getCurrentPositionResult);
				break;
			case TRANSACTION_getBuffer:
				int getBufferResult = this.getBuffer();
				reply.writeNoException();
				reply.writeInt(getBufferResult);
				break;
			case TRANSACTION_getAudioSessionId:
				int getAudioSessionIdResult = this.getAudioSessionId();
				reply.writeNoException();
				reply.writeInt(getAudioSessionIdResult);
				break;
			case TRANSACTION_isPlaying:
				boolean isPlayingResult = this.isPlaying();
				reply.writeNoException();
				reply.writeInt(isPlayingResult ? 1 : 0);
				break;
			case TRANSACTION_getPlayerStatus:
				Status status = this.getPlayerStatus();
				reply.writeNoException();
				if (status != null) {
					reply.writeInt(1);
					status.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				break;
			case TRANSACTION_getMusicUrl:
				String getMusicUrlResult = this.getMusicUrl();
				reply.writeNoException();
				reply.writeString(getMusicUrlResult);
				break;
			case TRANSACTION_destroyPlayer:
				this.destroyPlayer();
				reply.writeNoException();
				break;
			}
			return true;
		}

		static class Proxy implements PlayerAIDL {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			private Parcel data() {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			/**
			 * Sends the call and returns the reply past its exception marker; the caller reads the
			 * result and recycles it.
			 */
			private Parcel call(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					mRemote.transact(code, data, reply, 0);
					reply.readException();
					return reply;
				} catch (RemoteException e) {
					reply.recycle();
					throw e;
				} catch (RuntimeException e) {
					reply.recycle();
					throw e;
				} finally {
					data.recycle();
				}
			}

			@Override
			public void play(String url) throws RemoteException {
				Parcel data = data();
				data.writeString(url);
				call(TRANSACTION_play, data).recycle();
			}

			@Override
			public void resumePlay() throws RemoteException {
				call(TRANSACTION_resumePlay, data()).recycle();
			}

			@Override
			public void pause() throws RemoteException {
				call(TRANSACTION_pause, data()).recycle();
			}

			@Override
			public void stop() throws RemoteException {
				call(TRANSACTION_stop, data()).recycle();
			}

			@Override
			public void reset() throws RemoteException {
				call(TRANSACTION_reset, data()).recycle();
			}

			@Override
			public void seekTo(int position) throws RemoteException {
				Parcel data = data();
				data.writeInt(position);
				call(TRANSACTION_seekTo, data).recycle();
			}

			@Override
			public void setLooping(boolean looping) throws RemoteException {
				Parcel data = data();
				data.writeInt(looping ? 1 : 0);
				call(TRANSACTION_setLooping, data).recycle();
			}

			@Override
			public void setVolume(float volume) throws RemoteException {
				Parcel data = data();
				data.writeFloat(volume);
				call(TRANSACTION_setVolume, data).recycle();
			}

			@Override
			public int getDuration() throws RemoteException {
				Parcel reply = call(TRANSACTION_getDuration, data());
				int result = reply.readInt();
				reply.recycle();
				return result;
			}

			@Override
			public int getCurrentPosition() throws RemoteException {
				Parcel reply = call(TRANSACTION_getCurrentPosition, data());
				int result = reply.readInt();
				reply.recycle();
				return result;
			}

			@Override
			public int getBuffer() throws RemoteException {
				Parcel reply = call(TRANSACTION_getBuffer, data());
				int result = reply.readInt();
				reply.recycle();
				return result;
			}

			@Override
			public int getAudioSessionId() throws RemoteException {
				Parcel reply = call(TRANSACTION_getAudioSessionId, data());
				int result = reply.readInt();
				reply.recycle();
				return result;
			}

			@Override
			public boolean isPlaying() throws RemoteException {
				Parcel reply = call(TRANSACTION_isPlaying, data());
				boolean result = reply.readInt() != 0;
				reply.recycle();
				return result;
			}

			@Override
			public Status getPlayerStatus() throws RemoteException {
				Parcel reply = call(TRANSACTION_getPlayerStatus, data());
				Status result = reply.readInt() != 0 ? Status.CREATOR.createFromParcel(reply) : null;
				reply.recycle();
				return result;
			}

			@Override
			public String getMusicUrl() throws RemoteException {
				Parcel reply = call(TRANSACTION_getMusicUrl, data());
				String result = reply.readString();
				reply.recycle();
				return result;
			}

			@Override
			public void destroyPlayer() throws RemoteException {
				call(TRANSACTION_destroyPlayer, data()).recycle();
			}
		}
	}
}
