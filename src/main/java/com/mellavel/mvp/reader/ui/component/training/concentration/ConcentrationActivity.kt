/*
 * Runs a concentration drill: balls are placed, every other one marked green, and the greens are
 * shown. The balls then move with the greens visible, the greens turn gray, the balls stop, and
 * the player taps where the greens ended up. The activity drives each round with delayed runnables
 * on one Handler, while the inner view owns the balls, moves them a step per frame in onDraw and
 * scores each release. The view reports back through OnChangeStateListener: onChanged after each
 * scored tap, and onCancel once the tap count reaches the number of greens, which adjusts the ball
 * count and schedules the next round. After 15 rounds the score is stored and the result screen
 * opens, and the ball count is kept in Prefs across sessions.
 */
package com.mellavel.mvp.reader.ui.component.training.concentration

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.mellavel.mvp.reader.R
import com.mellavel.mvp.reader.repositories.entities.ConcentrationTable
import com.mellavel.mvp.reader.ui.base.BaseActivity
import com.mellavel.mvp.reader.ui.component.App
import com.mellavel.mvp.reader.util.Fonts
import com.mellavel.mvp.reader.util.L
import com.mellavel.mvp.reader.util.Prefs
import com.mellavel.mvp.reader.views.ShapeHolder

import app.database.local.util.AppDatabase

import kotterknife.bindView

import java.util.Random

class ConcentrationActivity : BaseActivity() {

    /**
     * Looks up the system dimen navigation_bar_height by name and returns its pixel size, or 0
     * when it is not found. onDraw subtracts it from the container height to get the bottom bounce
     * line.
     */
    private fun getNavHeight(): Int {
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else 0
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_concentration
    }

    override fun initTypeface() {
        tvScores.typeface = Fonts.Roboto.regular(this)
    }

    override fun initListeners() {
        rlBalls.setOnClickListener { L.e("isStop", "OnClick")}
    }

    private val rlBalls: RelativeLayout by bindView(R.id.rlBalls)

    private val progressBar: ProgressBar by bindView(R.id.progressBar)

    /**
     * Rounds finished so far; it drives the progress bar and ends the game when it reaches 15.
     */
    var cycles = 0
    /**
     * Mirrors the view's score, updated only through onChanged; this is the value that gets saved.
     */
    var scores = 0
    lateinit var animationView: MyAnimationView
    private val tvScores: TextView by bindView(R.id.tvScores)
    /**
     * Every round step is posted here, so refresh can drop them all at once.
     */
    var handler = Handler()
    var concItem: ConcentrationTable? = null
    var orm: AppDatabase? = null
    override fun initPresenter() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val toolbarTitle = getString(R.string.concentration)
        setTitle(toolbarTitle)
        setUpIconVisibility(true)
        progressBar.max = 15
        showLoading()
        concItem = ConcentrationTable()
        orm = (applicationContext as App).dbInstance
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val width = dm.widthPixels
        // Both bounds come from widthPixels, so x is drawn from 0 until width - 270 and y from
        // half the screen width. The width must exceed 270 pixels, since nextInt needs a positive
        // bound.
        val height = dm.widthPixels
        animationView = MyAnimationView(this, rlBalls)
        rlBalls.addView(animationView)
        animationView.setOnChangeStateListener(stateListener)
        // Starts at the count saved by onPause, so the difficulty reached in an earlier session
        // carries over.
        countBalls = Prefs.getInstance(this).visibleBalls
        for (i in 0 until countBalls) {
            animationView.addBall(Random().nextInt(width - 270).toFloat(), Random()
                    .nextInt(height / 2)
                    .toFloat()
                    )
        }
        // Loading hides at 0.5 s and play starts at 2 s. Until then the view is stopped and not
        // started, so onDraw shows the greens without moving them.
        handler.postDelayed(hideLoadingRunnable, 500)
        handler.postDelayed(startRunnable, 2000)
    }

    /**
     * Shared by every MyAnimationView the activity creates, including the ones made by refresh.
     */
    private val stateListener: OnChangeStateListener = object : OnChangeStateListener {
        override fun onChanged(args: Int) {
            scores = args
            tvScores.text = String.format(getString(R.string.scores_s), args)
        }

        // Runs once per round, when the view's tap count reaches the number of greens. rightCount
        // is the streak: positive for consecutive clean rounds, negative for consecutive rounds
        // with a wrong tap.
        override fun onCancel(clicks: Int, rightCount: Int) {

            // Three clean rounds in a row add two balls, and two flawed rounds remove two, but
            // only if more than two remain; either way the streak restarts at zero. For example, a
            // streak of 1, 2, 3 takes 6 balls to 8.
            if (rightCount == 3) { //countRight == 3
                countBalls += 2
                animationView.clearRight()
            } else if (rightCount == -2 && countBalls > 2) { //countRight == -2
                countBalls -= 2
                animationView.clearRight()
            }
            cycles++
            progressBar.progress = cycles

            // Stops the balls and shows the greens again during the one-second pause before the
            // next step.
            animationView.showAllGreenBalls()
            // Posted on the activity's handler, so that refresh can cancel it.
            handler.postDelayed({
                // The next round unstops the view, and startPlayHideGreen matches the ball count
                // to countBalls. The greens then hide at 4 s and tapping opens at 6 s, both
                // counted from this point.
                if (cycles < 15) {
                    animationView.isStop = false

                    animationView.startPlayHideGreen(countBalls)
                    handler.postDelayed(notifyHide, 4000)
                    handler.postDelayed(startClickRunnable, 6000)
                } else {
                    // After the last round, the final score and the current time go into a new
                    // row, the database is closed and the result screen replaces this one.
                    concItem?.scores = scores
                    concItem?.dateTime = System.currentTimeMillis()
                    concItem?.let { orm?.insert(it) }
                    orm?.close()
                    (applicationContext as App).isPassed = true
                    startActivity(Intent(this@ConcentrationActivity, ConcentrationResultActivity::class.java))
                    finish()
                }
            }, 1000)
        }
    }


    private val hideLoadingRunnable = Runnable { hideLoading() }

    /**
     * First round only: unstops the view with the greens visible, and invalidate starts the
     * per-frame draw loop. The greens hide 3 s later and the balls stop for tapping at 5 s.
     */
    var startRunnable = Runnable {
        animationView.notifyHide(false)
        animationView.isStop = false
        animationView.isStartPlay = true
        animationView.invalidate()
        handler.postDelayed(notifyHide, 3000)
        handler.postDelayed(startClickRunnable, 5000)
    }

    /**
     * resetColor clears each ball's itWasRight before the greens turn gray, so each green can
     * score again in the coming tap phase.
     */
    var notifyHide = Runnable {
        animationView.resetColor()
        animationView.notifyHide(true)
    }

    /**
     * Reads animationView when it runs, so it acts on whichever view is current.
     */
    var startClickRunnable = Runnable { animationView.startClick() }
    /**
     * Ball count for the next round; onCancel changes it in steps of two and onPause saves it.
     */
    var countBalls = 6
    /**
     * Restarts from round 0 with the current countBalls. It cancels pending steps, resets the
     * score and progress, and swaps in a fresh view, so the old balls and the view's score and
     * streak are dropped.
     */
    private fun refresh() {

        handler.removeCallbacks(hideLoadingRunnable)
        handler.removeCallbacks(startRunnable)
        handler.removeCallbacks(startClickRunnable)
        // Also drops a pending hide and the restart between rounds, so none of them reaches the
        // fresh game.
        handler.removeCallbacksAndMessages(null)
        cycles = 0
        scores = 0
        animationView.countRight = 0

        tvScores.text = String.format(getString(R.string.scores_s), scores)
        progressBar.progress = cycles
        rlBalls.removeAllViews()


        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val width = dm.widthPixels
        // Here y is drawn from the full screen width rather than half of it as in onCreate.
        val height = dm.widthPixels
        animationView = MyAnimationView(this, rlBalls)
        rlBalls.addView(animationView)
        animationView.setOnChangeStateListener(stateListener)
        animationView.notifyHide(false)
        for (i in 0 until countBalls) {
            animationView.addBall(
                Random().nextInt(width - 270).toFloat(), Random().nextInt(height).toFloat()
                    )
        }

        handler.postDelayed(hideLoadingRunnable, 500)
        handler.postDelayed(startRunnable, 2000)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_info -> showInfoDialog(R.layout.abc_info_dialog_concentration).show()
            R.id.action_refresh -> refresh()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Saves the reached ball count whenever the screen leaves the foreground.
        Prefs.getInstance(this).visibleBalls = countBalls
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Hides the third menu item; getItem needs the menu to have at least three items.
        menu?.getItem(2)?.isVisible = false
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Draws, moves and scores the balls, with the phase set by two flags. isStop without
     * isStartPlay is the preview, where the greens are shown; not isStop means moving; isStop with
     * isStartPlay is the tap phase, where the balls stay put and taps count.
     */
    inner class MyAnimationView(context: Context, private val root: RelativeLayout) : View(context) {
        private lateinit var listener: OnChangeStateListener
        /**
         * Order matters here: green is set by index parity when a ball is added, and
         * startPlayHideGreen removes balls from the front.
         */
        private val balls = ArrayList<ShapeHolder>()
        private val laterBalls: ArrayList<ShapeHolder> = ArrayList()
        private var scores = 0
        /**
         * Counts taps on balls not yet scored in this phase. startClick resets it, and it is
         * compared with the number of greens.
         */
        private var clickCount = 0
        /**
         * Streak across rounds: positive counts clean rounds, negative counts flawed ones. The
         * activity clears it after acting on 3 or -2.
         */
        var countRight = 0
        /**
         * Holds the paint of the last ball added; each ball also keeps its own in
         * ShapeHolder.paint.
         */
        var paint: Paint? = null
        /**
         * Any wrong tap clears it, and startPlayHideGreen sets it back to true.
         */
        var isRight = true
        fun clearRight() {
            countRight = 0
        }

        /**
         * Both come from the screen width: widthRl is the right bounce edge, and half of heightRl
         * is the y range for retried placements.
         */
        private var widthRl: Int
        private var heightRl: Int
        var isStop = true
        var isStartPlay = false
        fun resetColor() {
            for (shape in balls) {
                shape.itWasRight = false
            }
        }

        init {
            val dm = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(dm)
            widthRl = dm.widthPixels - 100
            heightRl = dm.widthPixels - 20
        }

        fun setOnChangeStateListener(listener: OnChangeStateListener) {
            this.listener = listener
        }

        /**
         * On release, finds every ball whose bounding box (x, y, width, height) strictly contains
         * the point and scores each one.
         */
        override fun onTouchEvent(event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                }
                else -> {
                    // Taps are scored only while the balls are stopped for tapping, not while the
                    // greens are shown before or between rounds. DOWN and MOVE are ignored, so a
                    // tap registers on release.
                    if (isStop && isStartPlay) {
                        val shapes = ArrayList(balls)
                        val shapesOnClicked = ArrayList<ShapeHolder>()
                        for (shape in shapes) {
                            // проверка координат
                            if (event.x > shape.x && event.x < shape.x + shape.width
                                    && event.y > shape.y && event.y < shape.y + shape.height
                            ) {
                                shapesOnClicked.add(shape)
                            }
                        }
                        for (shape in shapesOnClicked) {
                            // A scored green does not advance clickCount again, so tapping it
                            // twice cannot end the round early, while a tap on a gray ball counts
                            // every time.
                            if (!shape.itWasRight) {
                                clickCount++
                            }
                            // A green scores only if its paint is not already greenSea, so a
                            // second tap on it in the same phase gives nothing.
                            if (shape.isGreen) {
                                // если кликнули на зеленый шар
                                if (shape.paint == null || shape.paint!!.color != ContextCompat.getColor(
                                        this@ConcentrationActivity,
                                        R.color.greenSea
                                    )
                                ) {
                                    shape.itWasRight = true
                                    scores++
                                }
                                shape.paint?.color = ContextCompat.getColor(this@ConcentrationActivity, R.color.greenSea)
                            } else {
                                // на другой шар снимаем баллы
                                isRight = false
                                if (scores > 0) {
                                    scores--
                                }
                                shape.paint?.color = Color.RED
                            }
                            // This is the number of greens, since balls at even indices are green:
                            // 6 balls give 3, and 7 give 4 (indices 0, 2, 4, 6).
                            val min = if (balls.size % 2 == 0) balls.size / 2 else balls.size / 2 + 1
                            // The round ends only when the count hits min exactly. The streak then
                            // moves by one, resetting first if it pointed the other way: -2
                            // followed by a clean round becomes 1.
                            if (clickCount == min) {
                                if (isRight) {
                                    if (countRight < 0) countRight = 0
                                    countRight++
                                } else {
                                    if (countRight > 0) countRight = 0
                                    countRight--
                                }
                                // onCancel runs before onChanged. Through showAllGreenBalls it
                                // clears isStartPlay, so later releases in this phase are ignored.
                                listener.onCancel(clickCount, countRight)
                            }
                            listener.onChanged(scores)
                        }
                    }
                    invalidate()
                    return true
                }
            }
            // Returning true for DOWN and MOVE keeps the gesture coming to this view, so the
            // release arrives.
            return true
        }

        /**
         * Opens the tap phase on the activity's current view and restarts clickCount; taps score
         * only if isStartPlay is already true.
         */
        fun startClick() {
            animationView.isStop = true
            clickCount = 0
        }

        /**
         * Preview state: onDraw paints the greens green and, with isStop set, stops asking for
         * frames.
         */
        fun showAllGreenBalls() {
            isStop = true
            isStartPlay = false
            invalidate()
        }

        /**
         * Moves the ball count one step toward count. It either removes the two front balls, a
         * green and a gray under the even-index rule, or adds two in the top half of this view. A
         * larger difference is not closed in one call.
         */
        fun startPlayHideGreen(count: Int) {
            notifyHide(false)
            if (count < balls.size) {
                balls.removeAt(0)
                balls.removeAt(0)
                invalidate()
            } else if (count > balls.size) {
                for (i in 0..1) {
                    addBall(
                        Random().nextInt(width - 270).toFloat(), Random().nextInt(height / 2).toFloat()
                    )
                    invalidate()
                }
            }
            // Two seconds later, on a new Handler, resets isRight for the round and marks play as
            // started; taps still wait for isStop from startClick.
            Handler().postDelayed({
                isRight = true
                isStop = false
                isStartPlay = true
                invalidate()
            }, 2000)
        }

        /**
         * Places a 100-pixel oval at x, y unless its square would touch one already placed. In
         * that case it retries at a random spot within widthRl - 270 and half of heightRl, and
         * returns that ball instead, recursing until a free spot is found.
         */
        fun addBall(x: Float, y: Float): ShapeHolder {
            val circle: OvalShape = OvalShape()
            circle.resize(100f, 100f)
            val drawable = ShapeDrawable(circle)
            val shapeHolder = ShapeHolder(drawable)
            shapeHolder.x = x
            shapeHolder.y = y
            // Used as the square's side: boxes overlap when they are within 100 px on both axes,
            // touching edges included.
            val radius = 100f
            var overlapping = false
            for (entry in balls) {
                if (entry.x == shapeHolder.x && entry.y == shapeHolder.y
                    || (entry.x + radius >= shapeHolder.x
                            && entry.x <= shapeHolder.x + radius
                            && entry.y + radius >= shapeHolder.y
                            && entry.y <= shapeHolder.y + radius)
                ) {
                    overlapping = true
                    break
                }
            }
            if (!overlapping) {
                // The new ball is green when it lands at an even index, so the first, third, fifth
                // ball and so on are green.
                if (balls.size % 2 == 0) {
                    shapeHolder.isGreen = true
                }
                paint = drawable.paint
                paint?.color = Color.GRAY
                shapeHolder.paint = paint
                shapeHolder.heightBoard = heightRl / 2
                shapeHolder.widthBoard = widthRl
                balls.add(shapeHolder)
            } else {
                return addBall(Random().nextInt(widthRl - 270).toFloat(), Random().nextInt(heightRl / 2).toFloat())
            }
            return shapeHolder
        }

        var isHide = true
        /**
         * false shows the greens during movement; true draws every moving ball gray.
         */
        fun notifyHide(hide: Boolean) {
            isHide = hide
        }

        /**
         * Each frame, picks each ball's color for the phase and moves it 2 px on both axes while
         * not stopped. It then bounces the ball off the edges, checks it against later balls and
         * draws it at its position.
         */
        override fun onDraw(canvas: Canvas) {
            for (i in balls.indices) {
                laterBalls.clear()
                val shape = balls[i]
                canvas.save()

                // In the tap phase neither branch runs, so no color is set here and colors from
                // taps are left as they are.
                if (shape.isGreen && isStop && !isStartPlay) {
                    shape.shape?.paint?.color = Color.GREEN
                } else if (!isStop) {
                    shape.shape?.paint?.color = Color.GRAY
                    if (!isHide && shape.isGreen) {
                        shape.shape?.paint?.color = Color.GREEN
                    }
                }

                if (!isStop) {
                    // The direction flags pick one of four diagonals, and each edge check flips
                    // only the axis that crossed it. The edges are widthRl on the right, 0 on the
                    // left and top, and the container height minus the navigation bar at the
                    // bottom.
                    if (shape.directionRight && shape.directionBottom) {
                        /**
                         * начинаем движение
                         * down right
                         */

                        canvas.translate(shape.x + 2, shape.y + 2)
                        shape.x = shape.x + 2
                        shape.y = shape.y + 2
                        if (shape.x >= widthRl) {
                            shape.directionRight = false
                        }
                        if (shape.y >= root.height - getNavHeight()) {
                            shape.directionBottom = false
                        }
                    } else if (shape.directionRight && !shape.directionBottom) {
                        /**
                         * начинаем движение
                         * up right
                         */

                        canvas.translate(shape.x + 2, shape.y - 2)
                        shape.x = shape.x + 2
                        shape.y = shape.y - 2
                        if (shape.x >= widthRl) {
                            shape.directionRight = false
                        }
                        if (shape.y <= 0) {
                            shape.directionBottom = true
                        }
                    } else if (!shape.directionRight && shape.directionBottom) {
                        /**
                         * начинаем движение
                         * down left
                         */

                        canvas.translate(shape.x - 2, shape.y + 2)
                        shape.x = shape.x - 2
                        shape.y = shape.y + 2
                        if (shape.x <= 0f) {
                            shape.directionRight = true
                        }
                        if (shape.y >= root.height - getNavHeight()) {
                            shape.directionBottom = false
                        }
                    } else if (!shape.directionRight && !shape.directionBottom) {
                        /**
                         * начинаем движение
                         * up left
                         */

                        canvas.translate(shape.x - 2, shape.y - 2)
                        shape.x = shape.x - 2
                        shape.y = shape.y - 2
                        if (shape.x <= 0f) {
                            shape.directionRight = true
                        }
                        if (shape.y <= 0) {
                            shape.directionBottom = true
                        }
                    }
                } else {
                    // стоп движение
                    canvas.translate(shape.x, shape.y)
                }
                // laterBalls holds the balls after the current one, so each pair is checked for a
                // collision once a frame.
                laterBalls.addAll(balls.subList(i + 1, balls.size))
                for (other in laterBalls) {
                    // A collision reverses both axes of both balls, so a pair still touching in
                    // the next frame flips again.
                    if (shape.colliding(other)) {
                        shape.directionRight = !shape.directionRight
                        other.directionRight = !other.directionRight
                        shape.directionBottom = !shape.directionBottom
                        other.directionBottom = !other.directionBottom
                    }
                }
                shape.shape?.draw(canvas)
                canvas.restore()
            }
            // Asking for another frame while moving is what drives the animation; once isStop is
            // set, the loop ends until something invalidates again.
            if (!isStop) invalidate()
        }
    }


    /**
     * onChanged gets the running score after each scored tap; onCancel ends a round with the click
     * count and the streak.
     */
    interface OnChangeStateListener {
        fun onChanged(args: Int)
        fun onCancel(clicks: Int, rightCount: Int)
    }
}
