/*
 * Shows the OpenGL surface and turns Android touch, key and soft-keyboard input into calls on a
 * GF2Renderer. Each input is copied into final locals and handed over with queueEvent, so the
 * renderer handles it later on the GL thread instead of the UI thread. Static requests to open or
 * close the keyboard go through a static Handler, which does the EditText and InputMethodManager
 * work on the thread that built the view. setGF2Renderer must run before input or resizing
 * arrives, since those paths use mRenderer.
 */
package org.bradero.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class GF2GLSurfaceView extends GLSurfaceView {

	private static final String TAG = GF2GLSurfaceView.class.getName();

	/**
	 * Message codes that tell the shared handler which keyboard action to perform.
	 */
	private static final int HANDLER_OPEN_IME_KEYBOARD = 2;
	private static final int HANDLER_CLOSE_IME_KEYBOARD = 3;

	public static GF2GLSurfaceView mainView;
	
    public GF2Renderer mRenderer;
    /**
     * One static watcher serves as both text-change watcher and editor-action listener. initView
     * replaces it each time a view is built.
     */
    private static TextInputWraper textInputWraper;
    private GF2EditText mTextField;
	private static Handler handler;
	static private final boolean debug = false;
	
	public GF2GLSurfaceView(Context context) {
		super(context);
		initView();
	}
	
	public GF2GLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public void setGF2Renderer(GF2Renderer renderer) {
		mRenderer = renderer;
		// GLSurfaceView accepts setRenderer only once, so this is called once per view; it also
		// starts the GL thread.
		setRenderer(mRenderer);
	}

	public Handler mLongPressHandler;
	public Runnable mLongPressed;

	protected void initView() {
		// A Handler built here posts to the looper of the thread running the constructor.
		mLongPressHandler = new Handler();
		// A long press toggles the cheats button on the UI thread
		mLongPressed = new Runnable() {
			public void run() {
				GF2Activity.mainActivity.get().runOnUiThread(new Runnable() {
					public void run() {
						// Both the post and the toggle look up the activity anew when they run,
						// rather than keeping it captured.
						GF2Activity.mainActivity.get().toggleCheatsButton();
					}
					});
			}
		};
		setFocusableInTouchMode(false);
        textInputWraper = new TextInputWraper(this);
        
        handler = new Handler()
        {
        	public void handleMessage(Message msg)
        	{
        		switch(msg.what)
        		{
        		case HANDLER_OPEN_IME_KEYBOARD:
        			// The keyboard is opened only when the field exists and accepts focus.
        			if(null!=mTextField && mTextField.requestFocus())
        			{
        				// The watcher is detached while the field is reset, so clearing it and
        				// inserting the renderer's text is not reported back as typing. Afterwards
        				// it learns the starting text and is attached again.
        				mTextField.removeTextChangedListener(textInputWraper);
        				mTextField.setText("");
        				final String text = (String) msg.obj;
        				mTextField.append(text);
        				textInputWraper.setOriginText(text);
        				mTextField.addTextChangedListener(textInputWraper);
        				InputMethodManager imm = (InputMethodManager)mainView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        				imm.showSoftInput(mTextField, 0);
        			}

        			break;
        		case HANDLER_CLOSE_IME_KEYBOARD:
        			if(null!=mTextField)
        			{
        				// Edits stop being forwarded before the keyboard is hidden.
        				mTextField.removeTextChangedListener(textInputWraper);
        				InputMethodManager imm = (InputMethodManager)mainView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        				imm.hideSoftInputFromWindow(mTextField.getWindowToken(), 0);
        			}
        			
        			break; 
        		}
        	}
        };
        
        // The newest view replaces any earlier one as the target of the static keyboard methods.
        mainView = this;
	}
	
	@Override
	public void onPause() {
        // The renderer's pause notice is queued before the surface pauses its rendering thread.
        queueEvent(new Runnable(){
                public void run() {
                        GF2GLSurfaceView.this.mRenderer.handleOnPause();
                }});		
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();

        // The resume notice is queued only after the surface has restarted its rendering thread.
        queueEvent(new Runnable(){
            public void run() {
                    GF2GLSurfaceView.this.mRenderer.handleOnResume();
            }});
	}
	
	public TextView getTextField() {
		return mTextField;
	}
	
	  public void setTextField(GF2EditText edittext) {
	    	// Listener and back-link are wired only when both the field and the watcher exist; a
	    	// null field just clears the reference.
	    	mTextField = edittext;
	    	if(null!=mTextField && null!=textInputWraper)
	    	{
	    		mTextField.setOnEditorActionListener(textInputWraper);
	    		mTextField.setMainView(this);
	    		requestFocus();
	    	}
	    	
	    }
	    
	    public static void openIMEKeyboard() {
	    	Message msg = new Message();
	    	msg.what = HANDLER_OPEN_IME_KEYBOARD;
	    	// Reads the renderer's current text at call time and carries it in the message, so the
	    	// field opens already holding it.
	    	msg.obj = mainView.getContentText();
	    	handler.sendMessage(msg);
	    }
	    

	    public String getContentText() {
	        return mRenderer.getContentText();
	    }
	    
	    public int getMaxTextLength() {
	    	return mRenderer.getMaxTextLength();
	    }
	    
	    public static void closeIMEKeyboard() {
	    	Message msg = new Message();
	    	msg.what = HANDLER_CLOSE_IME_KEYBOARD;
	    	handler.sendMessage(msg);
	    }

	    public void insertText(final String text) {
	        // Text edits are queued in the order they happen, so the renderer applies insertions
	        // and deletions in that same order.
	        queueEvent(new Runnable(){
	                public void run() {
	                        GF2GLSurfaceView.this.mRenderer.handleInsertText(text);
	                }});
	    }
	    
	    public void deleteBackward() {
	        queueEvent(new Runnable(){
	                public void run() {
	                        GF2GLSurfaceView.this.mRenderer.handleDeleteBackward();
	                }});
	    }
	    
	    public void handleKeyDown(final int keyCode) {
	    	queueEvent(new Runnable(){
                public void run() {
                        GF2GLSurfaceView.this.mRenderer.handleKeyDown(keyCode);
                }});
	    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The masked action drops the pointer index bits, so multi-finger events match the cases
		// below. The method returns true for every event, so the view consumes all touches.
		final int action = event.getActionMasked();
    	switch (action) {

    	case MotionEvent.ACTION_MOVE: {
  			// Collect the ids and positions of all pointers
			final int pointerCount = event.getPointerCount();
			// Ids and positions are copied out now because the runnable runs later on the GL
			// thread and never reads the event. Movement does not cancel the long-press timer.
			final int pointerIds[]= new int[pointerCount];
			final float pointerX[]= new float[pointerCount];
			final float pointerY[]= new float[pointerCount];
			for(int i=0;i< pointerCount;++i){
				pointerIds[i] = event.getPointerId(i);
				pointerX[i]  = event.getX(i);
				pointerY[i]  = event.getY(i);
			}
            queueEvent(new Runnable(){
                    public void run() {
                    		GF2GLSurfaceView.this.mRenderer.handleActionMove(pointerIds,pointerX,pointerY);
                    }
            });
            invalidate();
            break;
    	}
    		    
    	// Falls through, so the first finger is reported like any added finger. Holding it for
    	// 5000 ms toggles the cheats button, and ACTION_UP or ACTION_CANCEL removes that timer.
    	case MotionEvent.ACTION_DOWN:
    		// Holding the first finger down long enough toggles the cheats button
    		mLongPressHandler.postDelayed(mLongPressed, 5000);
    	case MotionEvent.ACTION_POINTER_DOWN: {
    		
            // The action index finds the finger that changed, and its pointer id stays the same
            // for that finger across later events.
            final int pointerIndex = event.getActionIndex();
            final int pointerId = event.getPointerId(pointerIndex);

            final float x = event.getX(pointerIndex);
            final float y = event.getY(pointerIndex);
            queueEvent(new Runnable(){
                    public void run() {
                    		GF2GLSurfaceView.this.mRenderer.handleActionDown(pointerId,x,y);
                    }
            });
            invalidate();
            break;
    	}
    		    
    	case MotionEvent.ACTION_UP:
    		// Only the last finger lifting stops the long press; lifting one of several fingers
    		// keeps it running.
    		mLongPressHandler.removeCallbacks(mLongPressed);
    	case MotionEvent.ACTION_POINTER_UP:
    		{
        		
    			final int pointerIndex = event.getActionIndex();
    			final int pointerId = event.getPointerId(pointerIndex);
    			final float x = event.getX(pointerIndex);
    			final float y = event.getY(pointerIndex);
            queueEvent(new Runnable(){
                    public void run() {
                    		GF2GLSurfaceView.this.mRenderer.handleActionUp(pointerId,x,y);
                    }
            });
	        	invalidate();
	        	break;
	        }
    	case MotionEvent.ACTION_CANCEL: {
			// Like ACTION_MOVE, a cancel reports every pointer that is still down, so the renderer
			// can drop all of them.
			mLongPressHandler.removeCallbacks(mLongPressed);
			// Collect the ids and positions of all pointers
			final int pointerCount = event.getPointerCount();
			final int pointerIds[]= new int[pointerCount];
			final float pointerX[]= new float[pointerCount];
			final float pointerY[]= new float[pointerCount];
			for(int i=0;i< pointerCount;++i){
				pointerIds[i] = event.getPointerId(i);
				pointerX[i]  = event.getX(i);
				pointerY[i]  = event.getY(i);
			}
            queueEvent(new Runnable(){
                    public void run() {
                    		GF2GLSurfaceView.this.mRenderer.handleActionCancel(pointerIds,pointerX,pointerY);
                    }
            });
            invalidate();
            break;
    	}
    	default:
    		// Other actions only redraw; nothing reaches the renderer.
    		invalidate();
    		break;
    	}        
    
    	return true;
	}

	
	@Override
	protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld){
		// The renderer receives the new width and height in pixels; the old size is ignored.
		mRenderer.setScreenWidthAndHeight(xNew,yNew);
	}
	
	public boolean onKeyDown(final int keyCode, KeyEvent event){
		
        // Every key is queued for the renderer and reported handled, so none continue to other
        // handlers.
        queueEvent(new Runnable(){
            public void run() {
                    GF2GLSurfaceView.this.mRenderer.handleKeyDown(keyCode);
            }
        });
		
    	return true; // processed, do not continue handling this key
	}
	
	/**
	 * Logs one line per event, for example "event ACTION_POINTER_DOWN(pid 1)[#0(pid
	 * 0)=120,340;#1(pid 1)=400,90]". The value after the action name is the action index, and each
	 * later entry gives index, pointer id and integer coordinates.
	 */
	private void dumpEvent(MotionEvent event) {
		   String names[] = { "DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" ,
		      "POINTER_DOWN" , "POINTER_UP" , "7?" , "8?" , "9?" };
		   StringBuilder sb = new StringBuilder();
		   int action = event.getActionMasked();
		   sb.append("event ACTION_" ).append(names[action]);
		   if (action == MotionEvent.ACTION_POINTER_DOWN 
		         || action == MotionEvent.ACTION_POINTER_UP) {
		      sb.append("(pid " ).append(event.getActionIndex());
		      sb.append(")" );
		   }
		   sb.append("[" );
		   for (int i = 0; i < event.getPointerCount(); i++) {
		      sb.append("#" ).append(i);
		      sb.append("(pid " ).append(event.getPointerId(i));
		      sb.append(")=" ).append((int) event.getX(i));
		      sb.append("," ).append((int) event.getY(i));
		      if (i + 1 < event.getPointerCount())
		         sb.append(";" );
		   }
		   sb.append("]" );
		   Log.d(TAG , sb.toString());
}

}
