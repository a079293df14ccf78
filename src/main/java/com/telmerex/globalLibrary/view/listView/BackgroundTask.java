/*
 * Runs a Task's execute on a pool thread, then calls its updateView on the main thread, for views
 * that get reused. Each submission is tagged on its view, so a newer task for the same view
 * cancels the older one. A finished task updates only if it is still the task tagged there.
 */
package com.telmerex.globalLibrary.view.listView;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import java.lang.ref.SoftReference;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * ListView异步显示数据
 *
 */
public final class BackgroundTask {
	private ThreadPoolExecutor threadPoolExecutor; 
	
	public <T,V extends View> void executeTask(final Task<T,V> task,final V view){
		if(threadPoolExecutor == null || threadPoolExecutor.isShutdown()){
			threadPoolExecutor = createThreadPool(); 
		}
		final ListViewFutureTask<T, V> future = new ListViewFutureTask<T, V>(task, view);
		// Submitting from a new thread matters because CallerRunsPolicy runs the task in the
		// submitting thread when the pool is full. That thread is then this one, not the caller.
		new Thread(){
			@Override
			public void run() {
				threadPoolExecutor.execute(future);
			}
		}.start();
	}
	
	public static abstract class Task<T,V extends View> implements Callable<T>{

		@Override
		public T call() throws Exception {
			return execute();
		}
		
		public abstract T execute();
		
		public abstract void updateView(T t, V view);
		
	}
	
	private class ListViewFutureTask<T, V extends View> extends FutureTask<T>{
		
		private SoftReference<V> view;
		private Task<T, V> task;
		private T result;
		
		public ListViewFutureTask(Task<T, V> callable, V view) {
			super(callable);
			this.view = new SoftReference<V>(view);
			task = callable;
			// The view's id is used as the tag key, and setTag(int, Object) accepts only
			// application resource ids, so views without such an id throw here.
			if(view.getTag(view.getId()) instanceof FutureTask<?>){
				@SuppressWarnings("unchecked")
				FutureTask<T> old = (FutureTask<T>)view.getTag(view.getId());
				// cancel(false) does not interrupt a running execute, but done() checks
				// isCancelled, so the old result is thrown away.
				old.cancel(false);
			}
			view.setTag(view.getId(), this);
		}

		@Override
		protected void done() {
			super.done();
			try {
				if(!this.isCancelled()){
					result = this.get();
					V v = view.get();
					if(v != null){
						Object object = v.getTag(v.getId());
						// The identity check skips views that a newer task has already claimed.
						if(object instanceof ListViewFutureTask<?, ?> && object == this){
							mHandler.removeMessages(v.getId());
							// Each task owns its Handler, so removeMessages only clears this
							// task's own pending update. The update runs 50 ms later on the main
							// looper.
							mHandler.sendEmptyMessageDelayed(v.getId(), 50);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		private Handler mHandler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				if(view.get() != null)
					task.updateView(result, view.get());
			}
		};
		
	}
	
	private ThreadPoolExecutor createThreadPool(){
		// 3 core threads, up to 10, idle extra threads end after 5 s, and 5 tasks may queue. For
		// example, with 10 busy and 5 waiting, the 16th runs on its submitting thread.
		return new ThreadPoolExecutor(3, 10, 5,  
                TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(5), new ThreadPoolExecutor.CallerRunsPolicy());  
	}
	
}
