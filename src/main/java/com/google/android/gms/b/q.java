/*
 * Counts touch events passed to a(MotionEvent) and a(int, int, int) and turns them into a string,
 * along with a payload from the abstract hooks. The private a(Context, String, boolean, View,
 * byte[]) does the work for each public a(...) overload. The counters c, d, e_2, f, g, h and i,
 * the list b of recent up events and the field a are shared between event intake and reporting.
 * After a view-based report, l_2 makes the next event clear all of this state first, so each view
 * report starts from an empty window. Failures come back as numeric strings: "7" for
 * NoSuchAlgorithmException or UnsupportedEncodingException, "3" for any other throwable, and "5"
 * for a null payload or one whose f() is zero.
 */
package com.google.android.gms.b;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;

public abstract class q
  implements o
{
  protected MotionEvent a;
  /**
   * Holds what the stack-trace hook returned at the latest up event; it stays unchanged when that
   * hook throws ao.
   */
  protected long g = 0L;
  /**
   * Copies of up events, newest last, capped at six; the oldest is removed and recycled on
   * overflow.
   */
  protected LinkedList<MotionEvent> b = new LinkedList();
  protected DisplayMetrics k;
  protected long c = 0L;
  protected long d = 0L;
  protected long e_2 = 0L;
  protected long f = 0L;
  protected long h = 0L;
  protected long i = 0L;
  /**
   * Set only after a view payload is built without error; the next a(MotionEvent) call then resets
   * every counter and recycles the kept events.
   */
  private boolean l_2 = false;
  /**
   * True after a real event is recorded, false after a synthetic one from a(int, int, int).
   */
  protected boolean j = false;
  
  protected q(Context context)
  {
    // Any throwable here is swallowed and leaves k null; then synthetic events become null and
    // b(at) always returns false.
    try
    {
      l.a();
      this.k = context.getResources().getDisplayMetrics();
      return;
    }
    catch (Throwable ignored) {}
  }
  
  private String a(Context context, String extra, boolean fromView, View view, byte[] data)
  {
    e.a_2 request = null;
    // Data is parsed only when it is non-empty; a y failure leaves request null, and the null
    // request is still passed to the hook.
    if ((data != null) && (data.length > 0)) {
      try
      {
        // Unreachable throws keep the checked catch clauses valid
        if (false) {
          throw ((y)null);
        }
        request = e.a_2.a(data);
      }
      catch (y ignored) {}
    }
    g.a_2 payload;
    if (fromView) {
      try
      {
        if (false) {
          throw ((NoSuchAlgorithmException)null);
        }
        if (false) {
          throw ((UnsupportedEncodingException)null);
        }
        payload = a(context, view);
        this.l_2 = true;
      }
      catch (NoSuchAlgorithmException | UnsupportedEncodingException ex)
      {
        return Integer.toString(7);
      }
      catch (Throwable ex)
      {
        return Integer.toString(3);
      }
    } else {
      try
      {
        if (false) {
          throw ((NoSuchAlgorithmException)null);
        }
        if (false) {
          throw ((UnsupportedEncodingException)null);
        }
        payload = a(context, request);
      }
      catch (NoSuchAlgorithmException | UnsupportedEncodingException ex)
      {
        return Integer.toString(7);
      }
      catch (Throwable ex)
      {
        return Integer.toString(3);
      }
    }
    try
    {
      // The last argument is the negation of a(fromView); for example, with dd.bs true, dd.bN true
      // and fromView false, a returns false and true is passed.
      return (payload != null) && (payload.f() != 0) ? l.a(payload, extra, !a(fromView)) : Integer.toString(5);
    }
    catch (NoSuchAlgorithmException | UnsupportedEncodingException ex)
    {
      return Integer.toString(7);
    }
    catch (Throwable ex)
    {
      return Integer.toString(3);
    }
  }
  
  private static boolean a(at touch)
  {
    // Both summed fields must be non-null before h is increased.
    return (touch != null) && (touch.d != null) && (touch.g != null);
  }
  
  private static boolean a(boolean fromView)
  {
    // When dd.bs is false this is always true; otherwise it requires both dd.bN and a view-based
    // call.
    return dd.bs.c().booleanValue() ? (dd.bN.c().booleanValue() && fromView) : true;
  }
  
  private boolean b(at touch)
  {
    // Also needs k, so no i sums are made when the constructor failed to read display metrics.
    return (this.k != null) && (touch != null) && (touch.e != null) && (touch.h != null);
  }
  
  protected abstract long a(StackTraceElement[] stackTrace)
    throws ao;
  
  protected abstract g.a_2 a(Context context, View view);
  
  protected abstract g.a_2 a(Context context, e.a_2 request);
  
  @Override
  public String a(Context context)
  {
    // Throws only when au.b() and dd.bM are both true; the byte[] variant has the same check, but
    // the view variants do not.
    if ((au.b()) && (dd.bM.c().booleanValue())) {
      throw new IllegalStateException("The caller must not be called from the UI thread.");
    }
    return a(context, null, false, null, null);
  }
  
  public String a(Context context, String extra)
  {
    return a(context, extra, null);
  }
  
  @Override
  public String a(Context context, String extra, View view)
  {
    return a(context, extra, true, view, null);
  }
  
  public String a(Context context, byte[] data)
  {
    if ((au.b()) && (dd.bM.c().booleanValue())) {
      throw new IllegalStateException("The caller must not be called from the UI thread.");
    }
    return a(context, null, false, null, data);
  }
  
  @Override
  public void a(int x, int y, int eventTime)
  {
    if ((this.a != null) && (!this.b.contains(this.a))) {
      // The previous synthetic event is recycled before it is replaced; a kept up event is left to
      // the list, which recycles it. Coordinates are scaled by density: x=10 at density 2.0 gives
      // 20.0.
      this.a.recycle();
    }
    if (this.k != null) {
      this.a = MotionEvent.obtain(0L, eventTime, 1, x * this.k.density, y * this.k.density, 0.0F, 0.0F, 0, 0.0F, 0.0F, 0, 0);
    } else {
      this.a = null;
    }
    this.j = false;
  }
  
  @Override
  public void a(MotionEvent event)
  {
    if (this.l_2)
    {
      this.f = 0L;
      this.e_2 = 0L;
      this.d = 0L;
      this.c = 0L;
      this.g = 0L;
      this.i = 0L;
      this.h = 0L;
      for (MotionEvent recent : this.b) {
        recent.recycle();
      }
      this.b.clear();
      this.a = null;
      this.l_2 = false;
    }
    // The actions are the standard MotionEvent codes: 0 down, 1 up, 2 move and 3 cancel. Any other
    // action changes no counter but still sets j.
    switch (event.getAction())
    {
    case 0: 
      this.c += 1L;
      break;
    case 1: 
      // A copy is kept so the list owns its own event, separate from the caller's.
      this.a = MotionEvent.obtain(event);
      this.b.add(this.a);
      if (this.b.size() > 6) {
        ((MotionEvent)this.b.remove()).recycle();
      }
      this.e_2 += 1L;
      try
      {
        this.g = a(new Throwable().getStackTrace());
      }
      catch (ao ignored) {}
      break;
    case 2: 
      // Counts the current sample plus its batched history; a move carrying 4 historical points
      // adds 5.
      this.d += event.getHistorySize() + 1;
      // The h and i sums are made only when dd.bA or dd.bv is true; otherwise only the sample
      // count is taken.
      if ((!dd.bA.c().booleanValue()) && (!dd.bv.c().booleanValue())) {
        break;
      }
      try
      {
        at touch = b(event);
        if (a(touch)) {
          this.h += touch.d + touch.g;
        }
        if (b(touch)) {
          this.i += touch.h + touch.e;
        }
      }
      catch (ao ignored) {}
      break;
    case 3: 
      this.f += 1L;
      break;
    default: 
      break;
    }
    this.j = true;
  }
  
  protected abstract at b(MotionEvent event)
    throws ao;
}
