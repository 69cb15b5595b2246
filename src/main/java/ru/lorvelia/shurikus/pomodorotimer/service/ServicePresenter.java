/*
 * Runs the background pomodoro timer as a lazily created singleton that the timer service drives.
 * init binds this presenter as listener of the CountDownController, holds a partial wake lock and
 * loads the tick sound, so it must run before handleStartCommand, which reads the static context
 * and listener it stores. Start commands and finished periods go through changeState, which sets
 * the duration for work (1), short break (2) or long break (3), starts the timer, posts the
 * ongoing notification and stores the state in AppPreferences, while state 4 tears everything
 * down. Ticks and finishes come back through onTick and onFinish, which post events on the
 * SharedHolder bus, refresh the notification and save finished periods to the database.
 */
package ru.lorvelia.shurikus.pomodorotimer.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.PowerManager;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.squareup.otto.Produce;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

import ru.lorvelia.shurikus.pomodorotimer.BuildConfig;
import ru.lorvelia.shurikus.pomodorotimer.R;
import ru.lorvelia.shurikus.pomodorotimer.db.DatabaseHelperHolder;
import ru.lorvelia.shurikus.pomodorotimer.events.Count;
import ru.lorvelia.shurikus.pomodorotimer.events.Flag;
import ru.lorvelia.shurikus.pomodorotimer.events.FlagCount;
import ru.lorvelia.shurikus.pomodorotimer.events.SharedHolder;
import ru.lorvelia.shurikus.pomodorotimer.events.TimerTickEvent;
import ru.lorvelia.shurikus.pomodorotimer.events.Toggle;
import ru.lorvelia.shurikus.pomodorotimer.model.Pomodoro;
import ru.lorvelia.shurikus.pomodorotimer.storage.CrashReporter;
import ru.lorvelia.shurikus.pomodorotimer.storage.SoundPlayer;
import ru.lorvelia.shurikus.pomodorotimer.storage.WifiHelper;
import ru.lorvelia.shurikus.pomodorotimer.ui.activity.MainActivity;
import ru.lorvelia.shurikus.pomodorotimer.ui.activity.SplashActivity;
import ru.lorvelia.shurikus.pomodorotimer.ui.utils.AppPreferences;
import ru.lorvelia.shurikus.pomodorotimer.ui.utils.SilentModeToggler;
import ru.lorvelia.shurikus.pomodorotimer.ui.utils.TimeUtils;

/**
 * This class handles all business logic associated with the background timer.
 * it receives callback methods from {@link TimerContract.TimerController}
 * when timer finishes the presenter receives the call back and handles the timer cycle periods, the
 * logic goes as follows:
 * <ol>
 * <li> TimerController makes callback & updates UI
 * <li> Save the performed pomodoro to database
 * <li> Play sound
 * <li> Show notification or open activity if needed
 * <li> Start next period or continue current one
 * </ol>
 */
class ServicePresenter implements TimerContract.TimerListener {

  /**
   * Receives every built notification and, in changeState case 4, the request to stop the service.
   */
  private TimerContract.ForegroundCallbacks listener;
  /**
   * Cleared in stop so that the next getInstance builds a fresh presenter.
   */
  private static ServicePresenter instance;
  /**
   * Set by startTimer and read by saveStatistics as the start of the saved period.
   */
  private Date lastStartTime;
  /**
   * Static and set in init; every preference read, string lookup and intent in this class goes
   * through it.
   */
  private static Context context;
  /**
   * elapsedTime comes from onTick and totalTime from updateRemaining; both are copied into every
   * TimerTickEvent.
   */
  private long elapsedTime, totalTime;

  /**
   * Acquired in init and released in stop.
   */
  private PowerManager.WakeLock wakeLock;

  /**
   * Static and shared by all instances; initTimer sets it and stop nulls it after cancelling.
   */
  private static TimerContract.TimerController timer;

  /**
   * Snapshot posted on each tick so subscribers get elapsed and total time together with the
   * stored state code.
   */
  @Produce public TimerTickEvent produceTimerEvent(int mCurrentStateCode) {
    return new TimerTickEvent(elapsedTime, totalTime, mCurrentStateCode);
  }

  /**
   * isRestartRequired is false when continuous mode has already started the next period and true
   * when the user must restart.
   */
  @Produce public FlagCount produceTimerFinishEvent(boolean isRestartRequired, int currentState) {
    return new FlagCount(isRestartRequired, currentState);
  }

  /**
   * Posted only from changeState case 4, just before the timer is cancelled.
   */
  @Produce public Toggle produceTimerStopEvent() {
    return new Toggle(true);
  }

  /**
   * Posted only after a break-phase period is written, so statistics screens can reload.
   */
  @Produce public Flag produceDbUpdateEvent() {
    return new Flag(true);
  }

  /**
   * Posted by startTimer with whatever state is stored at that moment.
   */
  @Produce public Count produceTimerStartEvent(int currentState) {
    return new Count(currentState);
  }

  /**
   * Synchronized so that two threads making the first call still share one instance.
   */
  static synchronized ServicePresenter getInstance() {
    if (instance == null) instance = new ServicePresenter();
    return instance;
  }

  /**
   * Order matters: the timer must have its listener before any start command, and the wake lock
   * keeps the CPU awake while the timer counts.
   */
  @Override public void init(Context ctx, TimerContract.ForegroundCallbacks listener) {
    context = ctx;
    this.listener = listener;

    initTimer();
    acquireWakeLock(ctx);
    loadSounds(ctx);
  }

  /**
   * Registers only the tik sound; a loading failure is logged and swallowed, and the player is
   * enabled anyway.
   */
  private void loadSounds(final Context ctx) {
    SoundPlayer.createInstance();
    List<Integer> soundIds = new ArrayList<>();
    soundIds.add(R.raw.tik);

    SoundPlayer.getInstance().setSoundIds(soundIds);

    try {
      // The callback is empty, so nothing waits for loading to finish before the first tick plays.
      SoundPlayer.getInstance().load(ctx, new SoundPlayer.OnSoundsLoadedListener() {
        @Override public void onSoundsLoaded() {

        }
      });
    } catch (Exception e) {
      e.printStackTrace();
      CrashReporter.logException(e);
    }
    SoundPlayer.getInstance().setEnabled(true);
  }

  /**
   * Binds to the shared CountDownController so that its onTick, onFinish and updateRemaining
   * callbacks arrive here.
   */
  private void initTimer() {
    timer = CountDownController.getInstance();
    timer.setListener(this);
  }

  private void acquireWakeLock(Context ctx) {
    PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
    // A partial wake lock keeps the CPU running with the screen off, so ticks keep arriving.
    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "whatever");
    wakeLock.acquire();
  }

  /**
   * Clears the singleton, cancels and drops the timer, releases the wake lock and tells
   * BroadCastService to refresh through the UPDATE action.
   */
  @Override public void stop() {
    instance = null;
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
    if (wakeLock != null) wakeLock.release();
    sendBroadcastAction("ru.lorvelia.shurikus.pomodorotimer.UPDATE");
  }

  @Override public void handleStartCommand(Intent intent, int flags, int startId) {
    Log.i("ServicePresenter.java", "onStartCommand intent = " + intent);
    // With a null intent the stored state is re-entered only when the finished flag is set, and
    // then without sound; otherwise only an analytics event is logged.
    if (intent == null) {
      if (AppPreferences.isTimerStatusFinish(context)) {
        changeState(AppPreferences.getCurrentState(context), false);
        if (BuildConfig.CRASH_REPORTING_ENABLED) {

          Answers.getInstance()
              .logCustom(new CustomEvent("intent==null").putCustomAttribute("Void",
                  "ServicePresenter|onStartCommand|Sep1"));
        }
      } else {
        if (BuildConfig.CRASH_REPORTING_ENABLED) {
          Answers.getInstance()
              .logCustom(new CustomEvent("intent==null").putCustomAttribute("Void",
                  "ServicePresenter|onStartCommand|Step2"));
        }
      }
      return;
    }

    // A missing param_state defaults to 4, which stops the timer and the service.
    int paramCode = intent.getIntExtra("param_state", 4);
    changeState(paramCode, false);
  }

  @SuppressWarnings("unused") @Override public void updateRemaining(long remaining) {
    totalTime = remaining;
  }

  /**
   * Runs once per timer tick: it stores the elapsed value, publishes it, plays the tick and
   * refreshes the notification on whole minutes.
   */
  @Override public void onTick(long elapsedTime) {
    this.elapsedTime = elapsedTime;
    int mCurrentStateCode = AppPreferences.getCurrentState(context);
    SharedHolder.getInstance().post(produceTimerEvent(mCurrentStateCode));
    playTick();
    notifyMinuteElapsed();
  }

  /**
   * Save statistics for finished work cycle, show notification, open activity if required,
   * start the next work cycle immediately if continuous mode on
   */
  @Override public void onFinish() {
    // The period is saved before the cycle advances, so currentState below is the state after
    // advanceCycle, not the one that finished.
    saveStatistics();
    TimerCycle.advanceCycle(context);
    final int currentState = AppPreferences.getCurrentState(context);
    // In the continuous branch startTimer sets this flag back to false; otherwise it stays true
    // and the notification offers the continue action.
    AppPreferences.setTimerStatusFinish(context, true);
    SilentModeToggler.apply(context, false);

    if (AppPreferences.isContinuousMode(context)) {
      // getModeForState maps the stored state to the period to start; passing true makes the new
      // notification play a sound.
      int state = TimerCycle.getModeForState(context, currentState);
      changeState(state, true);
      SharedHolder.getInstance().post(produceTimerFinishEvent(false, state));
    } else {
      // Without continuous mode the timer stays idle: a sounding done notification, a
      // restart-required event, an optional activity launch and an UPDATE broadcast.
      showDoneNotification(currentState);
      SharedHolder.getInstance().post(produceTimerFinishEvent(true, currentState));
      openMainActivity();
      sendBroadcastAction("ru.lorvelia.shurikus.pomodorotimer.UPDATE");
    }
  }

  /**
   * Starts the activity only when the preference allows; NEW_TASK is needed because the context is
   * not an activity, and CLEAR_TOP reuses an existing MainActivity.
   */
  private void openMainActivity() {
    if (AppPreferences.isOpenMainScreen(context)) {
      Intent intent = new Intent(context, MainActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      context.startActivity(intent);
    }
  }

  /**
   * Switch the timer to the given state
   *
   * @param state next state
   */
  private void changeState(int state, boolean isUserTriggered) {

    // Fetches the controller singleton again and rebinds this presenter as its listener before new
    // durations are set.
    if (timer != null) {
      initTimer();
    }

    switch (state) {
      case 1: {
        String workLength = AppPreferences.getWorkCycleLength(context);
        // The stored length string is parsed to milliseconds; 1000 is passed as the second
        // duration argument.
        timer.setDurations(TimeUtils.parseToMillis(workLength), 1000);
        startTimer();

        showNotification(context.getString(R.string.notif_work_time),
            context.getString(R.string.notif_stay_focus), isUserTriggered);

        //save last state of timer
        AppPreferences.setCurrentState(context, 1);
        WifiHelper.setWifiEnabledIfAllowed(context, false);
        SilentModeToggler.apply(context, true);
      }
      break;

      case 2: {
        SilentModeToggler.apply(context, false);
        String breakLength = AppPreferences.getBreakLength(context);
        timer.setDurations(TimeUtils.parseToMillis(breakLength), 1000);
        startTimer();

        showNotification(context.getString(R.string.notif_shot_break_time),
            context.getString(R.string.notif_relax), isUserTriggered);

        AppPreferences.setCurrentState(context, 2);
        WifiHelper.setWifiEnabledIfAllowed(context, true);
      }
      break;

      case 3: {
        SilentModeToggler.apply(context, false);
        String longerBreakLength = AppPreferences.getLongerBreakLength(context);
        timer.setDurations(TimeUtils.parseToMillis(longerBreakLength), 1000);
        startTimer();

        showNotification(context.getString(R.string.notif_long_break_time),
            context.getString(R.string.notif_relax), isUserTriggered);

        AppPreferences.setCurrentState(context, 3);
        WifiHelper.setWifiEnabledIfAllowed(context, true);
      }
      break;

      // Stop clears the finished flag so a later null-intent restart does not resume, then tears
      // down the timer and asks the service to stop.
      case 4:
        SilentModeToggler.apply(context, false);
        AppPreferences.setCurrentState(context, 4);
        AppPreferences.setTimerStatusFinish(context, false);
        SharedHolder.getInstance().post(produceTimerStopEvent());
        stop();
        listener.stopService();
        WifiHelper.setWifiEnabledIfAllowed(context, true);
        break;
    }
  }

  /**
   * Start the timer with saving its start time
   */
  private void startTimer() {
    // Records the start for saveStatistics and clears the finished flag before counting starts.
    // changeState calls this before saving the new state, so the posted start event carries the
    // previous state code.
    lastStartTime = new Date();
    AppPreferences.setTimerStatusFinish(context, false);
    sendBroadcastAction("ru.lorvelia.shurikus.pomodorotimer.UPDATE");
    int currentState = AppPreferences.getCurrentState(context);
    SharedHolder.getInstance().post(produceTimerStartEvent(currentState));
    timer.start();
  }

  /**
   * Show notification, set the right text based on state
   *
   * @param tittle notification tittle
   * @param message notification message
   */
  private void showNotification(String tittle, String message, boolean withDialog) {

    Intent intentAction = new Intent(context, TimerService.class);
    intentAction.putExtra("param_state", 4);

    // Tapping the notification body opens SplashActivity through request code 1.
    PendingIntent pendingIntent =
        PendingIntent.getActivity(context, 1, new Intent(context, SplashActivity.class), 0);

    Resources r = context.getResources();
    NotificationCompat.Builder builder = (NotificationCompat.Builder) new NotificationCompat.Builder(
        context).setSmallIcon(R.drawable.ic_timer_24dp)
        .setLargeIcon(BitmapFactory.decodeResource(r, R.mipmap.ic_launcher))
        .setContentTitle(tittle)
        .setAutoCancel(true)
        .setContentText(message);
    // Only alert notifications get sound, vibration (no delay, then 1000 ms) and a green light
    // (300 ms on, 5000 ms off); minute refreshes pass false and stay silent.
    if (withDialog) {
      builder.setSound(
          getSoundUri(TimerCycle.getModeForState(context, AppPreferences.getCurrentState(context))),
          AudioManager.STREAM_NOTIFICATION);
      if (AppPreferences.isVibrate(context)) {
        builder.setVibrate(new long[] { 0, 1000 });
      }
      builder.setLights(0xff00ff00, 300, 5000);
    }
    // The custom layout repeats title and message; the next button stays hidden unless
    // addNotificationActions shows it.
    RemoteViews customNotification = new RemoteViews(context.getPackageName(), R.layout.notification);
    customNotification.setTextViewText(R.id.notif_title, tittle);
    customNotification.setTextViewText(R.id.notif_msg, message);
    customNotification.setViewVisibility(R.id.notif_next, View.GONE);

    addNotificationActions(builder, customNotification);

    applyPriority(builder);

    builder.setContent(customNotification);
    builder.setContentIntent(pendingIntent);
    // Ongoing, so the user cannot swipe the notification away while the timer runs.
    builder.setOngoing(true);

    listener.showNotification(builder);
  }

  /**
   * Check if quick access notification priority is enabled
   *
   * @param builder notification builder instance
   */
  private void applyPriority(final NotificationCompat.Builder builder) {
    if (AppPreferences.isNotificationPriorityMax(context)) {
      builder.setPriority(NotificationCompat.PRIORITY_MAX);
    }
  }

  /**
   * Both actions are broadcasts with request code 600 and FLAG_UPDATE_CURRENT; their different
   * actions keep them separate PendingIntents. Continue appears only once a period has finished,
   * and unpurchased users get pro labels and icons.
   */
  private void addNotificationActions(final NotificationCompat.Builder builder,
      final RemoteViews customNotification) {
    String stop = context.getString(R.string.dialog_stop);
    String cont = context.getString(R.string.dialog_continue);

    if (!AppPreferences.isPurchased(context)) {
      stop += context.getString(R.string.text_pro);
      cont += context.getString(R.string.text_pro);
    }

    Intent stopIntent = new Intent();
    stopIntent.setAction("STOP_ACTION");
    PendingIntent stopPedingIntent =
        PendingIntent.getBroadcast(context, 600, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    builder.addAction(R.drawable.ic_stop_24dp, stop, stopPedingIntent);
    customNotification.setOnClickPendingIntent(R.id.notif_stop, stopPedingIntent);

    if (AppPreferences.isTimerStatusFinish(context)) {
      Intent nextIntent = new Intent();
      nextIntent.setAction("NEXT_ACTION");
      PendingIntent nextPedingIntent =
          PendingIntent.getBroadcast(context, 600, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      builder.addAction(R.drawable.ic_play_arrow_24dp, cont, nextPedingIntent);
      customNotification.setViewVisibility(R.id.notif_next, View.VISIBLE);
      customNotification.setOnClickPendingIntent(R.id.notif_next, nextPedingIntent);
    }

    if (!AppPreferences.isPurchased(context)) {
      customNotification.setImageViewResource(R.id.notif_stop, R.drawable.ic_stop_pro);
      customNotification.setImageViewResource(R.id.notif_next, R.drawable.ic_play_arrow_pro);
    }
  }

  /**
   * Get sound uri of the given state
   *
   * @param state state to get uri of
   */
  private Uri getSoundUri(int state) {
    // States 1 to 3 use the sound chosen in preferences; any other code falls back to the bundled
    // tik resource through an android.resource URI.
    Uri uri;
    switch (state) {
      case 1:
        uri = AppPreferences.getWorkTimeSound(context);
        break;
      case 2:
        uri = AppPreferences.getShortBreakSound(context);
        break;
      case 3:
        uri = AppPreferences.getLongBreakSound(context);
        break;
      default:
        uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.tik);
        break;
    }
    return uri;
  }

  /**
   * Play tick sound each second if sound tick is on
   */
  private void playTick() {
    try {
      // Ticks only in the work state (1), and any playback error is logged without stopping the
      // tick handling.
      if (AppPreferences.isPlayTicking(context) && AppPreferences.getCurrentState(context) == 1) {
        SoundPlayer.getInstance().playSound(R.raw.tik);
      }
    } catch (Exception e) {
      CrashReporter.logException(e);
    }
  }

  private void notifyMinuteElapsed() {
    /* Notifying after each minute */
    int elapsedTime = (int) this.elapsedTime;
    // The value is taken plus one before the check: an elapsed value of 59 becomes 60, passes the
    // modulo test and is shown as minute 1; 119 gives minute 2.
    elapsedTime++;

    if (elapsedTime % 60 == 0) {
      // The stop state and unknown codes get no minute update.
      switch (AppPreferences.getCurrentState(context)) {
        case 1:
          showNotification(context.getString(R.string.notif_work_time),
              String.format(context.getString(R.string.notif_stay_focused), elapsedTime / 60),
              false);
          sendBroadcastActionWithTime("ru.lorvelia.shurikus.pomodorotimer.UPDATE",
              Integer.toString(elapsedTime / 60));
          break;
        case 2:
          showNotification(context.getString(R.string.notif_shot_break_time),
              String.format(context.getString(R.string.notif_relaxe_left), elapsedTime / 60), false);
          sendBroadcastActionWithTime("ru.lorvelia.shurikus.pomodorotimer.UPDATE",
              Integer.toString(elapsedTime / 60));
          break;
        case 3:
          showNotification(context.getString(R.string.notif_long_break_time),
              String.format(context.getString(R.string.notif_relaxe_left), elapsedTime / 60), false);
          sendBroadcastActionWithTime("ru.lorvelia.shurikus.pomodorotimer.UPDATE",
              Integer.toString(elapsedTime / 60));
          break;
      }
    }
  }

  /**
   * Save current pomodoro statistics to the database.
   */

  private void saveStatistics() {
    // The period runs from lastStartTime to now; the day of week (Joda numbering, Monday 1 to
    // Sunday 7) and hour are taken from the finish time.
    Timestamp start = new Timestamp(lastStartTime.getTime());
    Timestamp finish = new Timestamp(new Date().getTime());

    DateTime dateTime = new DateTime(finish);
    boolean isBreak = TimerCycle.isBreakPhase(context);

    Pomodoro pomodoro = new Pomodoro(start, finish, isBreak, dateTime.getDayOfWeek(), dateTime.getHourOfDay());

    // A database failure is logged and not rethrown, so onFinish still moves on to the next
    // period.
    try {
      DatabaseHelperHolder.getInstance().getPomodoroDao().create(pomodoro);
      if (isBreak) SharedHolder.getInstance().post(produceDbUpdateEvent());
    } catch (SQLException e) {
      e.printStackTrace();
      CrashReporter.logException(e);
    }
  }

  /**
   * Show done notification based on state
   *
   * @param state finished state
   */
  private void showDoneNotification(int state) {
    // States outside 1 to 3 show nothing.
    switch (state) {
      case 1:
        showNotification(context.getString(R.string.notif_work_time),
            context.getString(R.string.notif_done), true);
        break;
      case 2:
        showNotification(context.getString(R.string.notif_shot_break_time),
            context.getString(R.string.notif_done), true);
        break;
      case 3:
        showNotification(context.getString(R.string.notif_long_break_time),
            context.getString(R.string.notif_done), true);
        break;
    }
  }

  /**
   * Starts BroadCastService with the given action via startService, not a broadcast; any failure
   * is only logged.
   */
  private void sendBroadcastAction(String action) {
    try {
      Intent sendIntent = new Intent(context, BroadCastService.class);
      sendIntent.setAction(action);
      context.startService(sendIntent);
    } catch (Exception e) {
      CrashReporter.logException(e);
    }
  }

  private void sendBroadcastActionWithTime(String action, String time) {
    try {
      Intent sendIntent = new Intent(context, BroadCastService.class);
      sendIntent.setAction(action);
      // Carries the minute count as a string under the time extra for BroadCastService.
      sendIntent.putExtra("time", time);
      context.startService(sendIntent);
    } catch (Exception e) {
      CrashReporter.logException(e);
    }
  }
}
