/*
 * Shows a small cyan overlay window that floats above other apps, can be dragged by touch, and
 * displays match statistics read from the running monitor's status board. initFloatWindow must be
 * called first: it stores the window manager, layout params and machine learning manager, adds the
 * view to the window and looks up the text views that updateUI later fills. Touch handling
 * rewrites the shared layout params on each move and pushes them back through the window manager,
 * so the window follows the finger. updateUI pulls records by key from the status board and, when
 * asked, writes them into the text views; PUBG boards add alive, kill and gunshot fields.
 */
package com.xiaomi.migameservice.floatview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.migameservice.R;
import com.xiaomi.migameservice.ml.MachineLearningManager;
import com.xiaomi.migameservice.statusboard.PUBGStatusBoard;
import com.xiaomi.migameservice.statusboard.StatusBoard;

import java.util.List;

public class FloatView extends LinearLayout {
    private static final String TAG = "AIFloatView";
    /**
     * Raw screen coordinates of the latest touch event, refreshed at the start of every
     * onTouchEvent call and read by updateViewPosition.
     */
    private float x;
    private float y;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;
    public static final int CLICK = 1;
    /**
     * View-local press position, compared with endX and endY on release to tell a tap from a drag.
     */
    private float beginX;
    private float beginY;
    private float endX;
    private float endY;
    /**
     * Offset of the finger inside the view at press time, subtracted from the raw position so the
     * window keeps the same grab point under the finger.
     */
    private float mTouchStartX;
    private float mTouchStartY;
    private MachineLearningManager mMLManager;


    public FloatView(Context context) {
        super(context);
    }

    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FloatView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Must run before any touch or updateUI call, since both use the fields set here; it
     * configures the shared params, adds this view to the window and then looks up the child text
     * views.
     */
    public void initFloatWindow(WindowManager windowManager, WindowManager.LayoutParams msParams, MachineLearningManager mlManager) {
        this.mWindowManager = windowManager;
        this.mParams = msParams;
        this.mMLManager = mlManager;

        this.setBackgroundColor(Color.CYAN);
        mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY; // 应用悬浮窗类型
        mParams.format = PixelFormat.RGBA_8888; // 支持透明
        // Plain assignment replaces any flags the caller had set before the two additions below.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; // 焦点, 不能获取焦点
        mParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        mParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        mParams.alpha = 1.0f;
        mParams.gravity = Gravity.LEFT | Gravity.TOP; // 调整悬浮窗口至左上角，便于调整坐标
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(displayMetrics);

        mParams.width = 200;
        mParams.height = 360;
        // Centres the window: on a 1080 by 2340 screen x is (1080 - 200) / 2 = 440 and y is (2340
        // - 360) / 2 = 990.
        mParams.x = (displayMetrics.widthPixels - mParams.width) / 2;
        mParams.y = (displayMetrics.heightPixels - mParams.height) / 2;

        mWindowManager.addView(this, mParams);

        // These lookups search this view's children, so they return null unless children carrying
        // these ids were already added to the view.
        mKDATextView = (TextView) this.findViewById(R.id.KDA);
        mLoadingTextView = (TextView) this.findViewById(R.id.vs_loading);
        mVSScoreTextView = (TextView) this.findViewById(R.id.vs_score);
        mDefectTextView = (TextView) this.findViewById(R.id.defect);
        mVictoryTextView = (TextView) this.findViewById(R.id.victory);
        mYourHeroTextView = (TextView) this.findViewById(R.id.your_hero);
        mAllheroTextView = (TextView) this.findViewById(R.id.all_hero);
        mLightInfoTextView= (TextView) this.findViewById(R.id.lightinfo);
        mGunshotAreaTextView= (TextView) this.findViewById(R.id.gunshot_area);
        mGunshotCountTextView= (TextView) this.findViewById(R.id.gunshot_count);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        x = event.getRawX(); // 触摸点在屏幕中x
        y = event.getRawY(); // 触摸点在屏幕中y
        switch (event.getAction()) {

            /**当屏幕检测到第一次触动的时候*/
            case MotionEvent.ACTION_DOWN:
                // getX()是表示Widget坐标
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                // Press and release start equal, so a release with no change in view-local
                // position counts as a click.
                endY = beginY = mTouchStartY;
                endX = beginX = mTouchStartX;
                Log.d(TAG, "ACTION_DOWN");
                break;

            /**触摸屏幕并移动*/
            case MotionEvent.ACTION_MOVE:
                // Each move repositions the whole window rather than the view's content.
                updateViewPosition();
                Log.d(TAG, "ACTION_MOVE");
                break;

            case MotionEvent.ACTION_UP:
                Log.d(TAG, "ACTION_UP");
                endX = event.getX();
                endY = event.getY();
                // Exact equality is required; a change of even a fraction of a pixel counts as a
                // drag.
                if (endX - beginX == 0 && endY - beginY == 0) {
                    Log.d(TAG, "点击事件");
                    Message msg = Message.obtain();
                    msg.what = CLICK;
                    msg.obj = "点击事件";

                } else {
                    Log.d(TAG, "发生了拖拽");
                }
                // With the offset cleared, a move arriving without a fresh press would place the
                // window's corner at the raw finger position.
                mTouchStartX = mTouchStartY = 0;
                break;
            case MotionEvent.ACTION_OUTSIDE:
                Log.d(TAG, "ACTION_OUTSIDE");
                break;
        }
        // Consuming every event keeps the move and release events of the gesture coming to this
        // view.
        return true;
    }

    /**更新窗口位置*/
    private void updateViewPosition() {
        // 更新浮动窗口位置参数
        mParams.x = (int) (x - mTouchStartX);
        // Example: a finger pressed 50 px into the view and now at raw x 500 gives window x 450,
        // keeping the grabbed point under the finger.
        mParams.y = (int) (y - mTouchStartY);
        Log.d(TAG, "x:" + x + " y:" + y);
        Log.d(TAG, "mTouchStartX:" + mTouchStartX + " mTouchStartY:" + mTouchStartY);
        mWindowManager.updateViewLayout(this, mParams); // 刷新显示
    }

    /**
     * Filled by initFloatWindow and written only by updateUI.
     */
    TextView mKDATextView;
    TextView mLoadingTextView;
    TextView mVSScoreTextView;
    TextView mDefectTextView;
    TextView mVictoryTextView;
    TextView mYourHeroTextView;
    TextView mAllheroTextView;
    TextView mLightInfoTextView;
    TextView mGunshotAreaTextView;
    TextView mGunshotCountTextView;

    /**
     * When updateTextView is false the method only logs, except that an empty or missing hero list
     * still clears the two hero text views. It returns early without touching the views when there
     * is no running monitor or it has no status board.
     */
    public void updateUI(boolean updateTextView) {
        if(mMLManager.getRunningMonitor() == null) {
            return;
        }
        StatusBoard statusBoard = mMLManager.getRunningMonitor().getStatusBoard();
        if(statusBoard == null) {
            return;
        }

        // Every record is read up front, before the views are touched, so the logging below and
        // the text views show the same snapshot.
        final int k_num = statusBoard.getIntRecord("k_num");
        final int d_num = statusBoard.getIntRecord("d_num");
        final int blue_score = statusBoard.getIntRecord("blue_num");
        final int red_score = statusBoard.getIntRecord("red_num");
        final int heroMe = statusBoard.getIntRecord("heroMe");
        final List<String> hero_list = statusBoard.getStringArrayRecord("hero");
        final int victory = statusBoard.getIntRecord("wzry_victory");
        final int defeat = statusBoard.getIntRecord("wzry_defeat");
        final int load = statusBoard.getIntRecord("wzry_lvs");
        final int gunShotFlag = statusBoard.getIntRecord("gunshot_flag");
        // Counts stay zero for non-PUBG boards; for PUBG boards they come from static counters on
        // PUBGStatusBoard rather than from the board instance.
        final int[] gunShotCount = new int[3];
        final int aliveNum;
        final int killNum;
        final boolean pubgMonitor = statusBoard instanceof PUBGStatusBoard? true: false;
        if(pubgMonitor) {
            PUBGStatusBoard m = (PUBGStatusBoard) statusBoard;
            gunShotCount[0] = PUBGStatusBoard.cntShooting;
            gunShotCount[1] = PUBGStatusBoard.cntLeft;
            gunShotCount[2] = PUBGStatusBoard.cntRight;
        }

        Log.i(TAG, "===============================");
        Log.i(TAG, "K:" + k_num + " D:" + d_num);
        Log.i(TAG, "socre: " + blue_score + "/" + red_score);
        Log.i(TAG, "victory:" + victory);
        Log.i(TAG, "load:" + load);
        Log.i(TAG, "defeat:" + defeat);

        String hero = "";
        String allhero = "";
        String gunshot_area = "";
        String gunshot_count = "";
        // heroMe is used as an index into hero_list, so -1 skips both the per-hero text and the
        // team logging.
        if(hero_list != null && hero_list.size() > 0) {
            if(heroMe != -1 && updateTextView) {
                hero = "hero:" + heroMe + " name:" + hero_list.get(heroMe);
                mYourHeroTextView.setText(hero);
            }
            if(updateTextView) {
                allhero = "allhero:" + hero_list.toString();
                mAllheroTextView.setText(allhero);
            }
            if(heroMe != -1) {
                // Entries 0 to 4 are taken as the blue team and 5 to 9 as the red team, so an
                // index in 0 to 4 marks the player as blue and any other index as red.
                if (heroMe >= 0 && heroMe <= 4) {
                    Log.i(TAG, "you are the blue team : " + heroMe + " , " + hero_list.get(heroMe));
                    Log.i(TAG, "your camp:" + hero_list.subList(0, 5).toString());
                    Log.i(TAG, "your enemy camp:" + hero_list.subList(5, 10).toString());
                } else {
                    Log.i(TAG, "you are the red team : " + heroMe + " , " + hero_list.get(heroMe));
                    Log.i(TAG, "your camp:" + hero_list.subList(5, 10).toString());
                    Log.i(TAG, "your enemy camp:" + hero_list.subList(0, 5).toString());
                }
            }
        } else {
            mAllheroTextView.setText("");
            mYourHeroTextView.setText("");
        }
        Log.i(TAG, "===============================");
        if(updateTextView) {
            mKDATextView.setText("K:" + k_num + " D:" + d_num);
            mVSScoreTextView.setText("socre: " + blue_score + "/" + red_score);
            mVictoryTextView.setText("victory:" + victory);
            mLoadingTextView.setText("load:" + load);
            mDefectTextView.setText("defeat:" + defeat);
            // For PUBG boards the alive and kill line replaces the K and D text set just above.
            if(pubgMonitor) {
                aliveNum = statusBoard.getIntRecord("alive");
                killNum = statusBoard.getIntRecord("kill");
                mKDATextView.setText("A:"+ aliveNum + "  K:" + killNum);
                // The three columns read left, middle, right, with *** marking where the shot is
                // reported: 1 left, 0 middle, 2 right, 3 both sides, -1 none; any other value
                // leaves the text empty.
                switch (gunShotFlag) {
                    case -1:
                        gunshot_area = "--- --- ---";
                        break;
                    case 0:
                        gunshot_area = "--- *** ---";
                        break;
                    case 1:
                        gunshot_area = "*** --- ---";
                        break;
                    case 2:
                        gunshot_area = "--- --- ***";
                        break;
                    case 3:
                        gunshot_area = "*** --- ***";
                        break;
                }
                mGunshotAreaTextView.setText(gunshot_area);
                // Shown as A, L and R for the shooting, left and right counters copied at the top
                // of the method.
                gunshot_count = "A:" + gunShotCount[0] + " L:" + gunShotCount[1] + " R:" + gunShotCount[2];
                mGunshotCountTextView.setText(gunshot_count);
            }
        }
    }
}
