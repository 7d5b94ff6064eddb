/*
 * ViewPager whose swiping can be switched off through setEnabled. When it is off, the pager
 * neither intercepts nor handles touches. Exceptions from the pager's own touch handling are
 * caught, and the touch is then reported as not handled.
 */
package com.sp.smartgallery.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SGViewPager extends ViewPager{
 
	private boolean swipeEnabled = true;
 
	public SGViewPager(Context context, AttributeSet attrs ) {
		super(context, attrs);
	}
	
	@Override
	 public boolean onInterceptTouchEvent( MotionEvent event )
	 {
	  if( swipeEnabled )
	   try
	   {
	    return super.onInterceptTouchEvent( event );
	   }
	   catch( Exception e )
	   {
	   }
	  return false;
	 }
	
	@Override
	 public boolean onTouchEvent( MotionEvent event )
	 {
	  if( swipeEnabled )
	   try
	   {
	    return super.onTouchEvent( event );
	   }
	   catch( Exception e )
	   {
	   }
	  return false;
	 }
	
	@Override
	 public boolean isEnabled()
	 {
	  return swipeEnabled;
	 }
	
	@Override
	 public void setEnabled( boolean enabled )
	 {
	  // Only stores the flag; the view's own enabled state is not changed, and isEnabled reads
	  // this flag back.
	  swipeEnabled = enabled;
	 }
 
}
