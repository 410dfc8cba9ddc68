/*
 * Links a Swing window on the host JVM with the Robolectric sandbox that runs MainActivity. main()
 * builds the window and an input queue before JUnit starts the sandbox, hands both over through
 * System properties, and runs AppWindow.run() as a test. run() loops on Robolectric's main thread.
 * Each pass drains the queue into text, key events or touches aimed at the topmost window, answers
 * a pending photo pick and advances the looper by 50 ms. It then draws every window into one
 * bitmap and posts it to the label on the Swing thread. The loop ends on the close marker or after
 * the frame limit.
 */
package com.zalvatra.familymap.launcher

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import com.zalvatra.familymap.MainActivity
import com.zalvatra.familymap.TestHost
import java.awt.BorderLayout
import java.awt.KeyboardFocusManager
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import javax.imageio.ImageIO
import javax.swing.ImageIcon
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.SwingUtilities
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import familymap.stubs.PhotoPickerStandIn
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app for a person: Robolectric's sandbox runs MainActivity (with the stub family server
 * and the keystore stand-in on the host side) and a Swing window shows its root view, redrawn ~20 times a second; mouse presses/drags/releases in the window become
 * touch events. Not a test: it only runs with -Dfamilymap.launch=true (see the pom's exec "run-app").
 * With -Dfamilymap.frames=N it stops by itself after N frames (for scripted checks), and
 * -Dfamilymap.snapshot=FILE writes the last frame as PNG. It draws with Robolectric's native
 * graphics, which exist for x86 only (no Linux Arm build).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppWindow {
    @Test
    fun run() {
        assumeTrue("start it with main() below / mvn exec:exec@run-app", System.getProperty("familymap.launch") == "true")
        // Without familymap.frames the loop runs until the window is closed.
        val maxFrames = System.getProperty("familymap.frames")?.toInt() ?: Int.MAX_VALUE
        // Made by main() before Robolectric started: inside the sandbox AWT is headless. Only JDK
        // types cross the sandbox's class loader: JLabel, a queue of FloatArray(action, x, y).
        @Suppress("UNCHECKED_CAST")
        val inputs = System.getProperties()["familymap.window.queue"] as LinkedBlockingQueue<FloatArray>
        val label = System.getProperties()["familymap.window.label"] as JLabel

        // The host side: the stub family server at the app's base URL and the keystore stand-in.
        println("stub server at ${TestHost.start()}, passcode ${TestHost.PASSCODE}")
        // Location and media permissions are granted, as a person would at the system prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_MEDIA_LOCATION, Manifest.permission.READ_MEDIA_IMAGES,
        )
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out and can be drawn and touched.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val root = activity.window.decorView
        val looper = shadowOf(Looper.getMainLooper())
        // Runs whatever start-up posted to the main looper before the first frame.
        looper.idle()

        // downTime and target persist from one ACTION_DOWN to the next, so a whole gesture goes to
        // the window that was on top when it began.
        var downTime = 0L
        var target: View = root
        var frames = 0
        var last: BufferedImage? = null
        // frames++ < maxFrames gives exactly maxFrames passes; with familymap.frames=3, three
        // images are drawn.
        loop@ while (frames++ < maxFrames) {
            // input first, on this thread (Robolectric's main thread)
            while (true) {
                // Each entry is FloatArray(action, x, y); poll() returns null once the queue is
                // empty, which ends this frame's input.
                val (action, x, y) = inputs.poll() ?: break
                // The close marker is -1; leaving the outer loop still lets the snapshot be
                // written.
                if (action < 0) break@loop // window closed
                // The character arrives as its code in x and goes to the focused view of the
                // topmost window that has focus, else the activity's. It is committed through an
                // InputConnection, as a soft keyboard would send it. A view without one ignores
                // it.
                if (action.toInt() == TEXT) { // a typed character (x), committed to the focused field
                    (windows().asReversed().firstNotNullOfOrNull { it.findFocus() } ?: activity.window.decorView.findFocus())?.onCreateInputConnection(EditorInfo())
                        ?.commitText(x.toInt().toChar().toString(), 1)
                    looper.idle()
                    continue
                }
                if (action.toInt() == KEY) { // a key: down and up with the Android key code in x
                    // A press is sent as a down followed by an up, so the app sees one complete
                    // key press.
                    for (keyAction in intArrayOf(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP)) {
                        activity.dispatchKeyEvent(android.view.KeyEvent(keyAction, x.toInt()))
                    }
                    looper.idle()
                    continue
                }
                // SystemClock is Robolectric's clock, which advances with idleFor, so event times
                // match the app's own sense of time.
                val now = SystemClock.uptimeMillis()
                if (action.toInt() == MotionEvent.ACTION_DOWN) {
                    downTime = now
                    target = windows().lastOrNull() ?: root // topmost window (dialog, sheet, popup...)
                }
                // Queue coordinates are pixels of the whole drawn frame; subtracting the window's
                // origin makes them local to a dialog or sheet.
                val at = origin(target, root)
                // metaState is 0; obtain and recycle take the event from MotionEvent's pool and
                // return it.
                val ev = MotionEvent.obtain(downTime, now, action.toInt(), x - at[0], y - at[1], 0)
                target.dispatchTouchEvent(ev)
                ev.recycle()
                looper.idle()
            }
            // The system photo picker the app opened answers with the stand-in photos.
            val started = shadowOf(activity).peekNextStartedActivityForResult()
            // Only a pick started through one of these two actions is answered, with the three
            // named photos.
            if (started != null && started.intent.action in setOf(MediaStore.ACTION_PICK_IMAGES, Intent.ACTION_OPEN_DOCUMENT)) {
                PhotoPickerStandIn.answer(activity, listOf("seoul.jpg", "jeju.jpg", "busan.jpg").map(PhotoPickerStandIn::photo))
            }
            // let 50 ms of app time pass (frames, animations, coroutines), then draw
            looper.idleFor(Duration.ofMillis(50))
            // Drawing after idling shows the state the app reached in those 50 ms.
            val img = toImage(drawWindows(root))
            last = img
            // Swing components may only be changed on the event thread, so the image is handed
            // over with invokeLater.
            SwingUtilities.invokeLater {
                val first = label.icon == null
                label.text = null
                label.icon = ImageIcon(img)
                // The frame is packed once, at the first image, to fit the activity's size; later
                // frames keep that size.
                if (first) SwingUtilities.getWindowAncestor(label).pack()
            }
            // The 40 ms sleep plus the drawing time gives roughly 20 frames a second.
            Thread.sleep(40)
        }
        // Only the last drawn frame is written, after the loop ends.
        System.getProperty("familymap.snapshot")?.let { path -> last?.let { ImageIO.write(it, "png", File(path)) } }
    }

    /** Every window's root view, bottom to top (the activity, then dialogs, sheets, popups). */
    private fun windows(): List<View> {
        // WindowManagerGlobal is reached by reflection; its mViews list holds the root of each
        // added window in the order it was added, so the last one is topmost.
        val wmg = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        val views = wmg.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(wmg)
        @Suppress("UNCHECKED_CAST")
        return (views as List<View>).filter { it.isAttachedToWindow && it.visibility == View.VISIBLE }
    }

    /** Where a window sits on the "screen": Robolectric does not place windows, so apply the
     *  window's gravity (a dialog is centred) within the activity window's bounds. */
    private fun origin(v: View, root: View): IntArray {
        val lp = v.layoutParams as? WindowManager.LayoutParams
        // The activity window, a window without window layout params, or a window that covers the
        // activity window sits at 0,0.
        if (v === root || lp == null || (v.width >= root.width && v.height >= root.height)) return intArrayOf(0, 0)
        val out = Rect()
        // Gravity 0 is treated as top-start, and lp.x and lp.y act as offsets. Worked: a centred
        // 200×100 dialog in a 720×1280 window lands at 260,590.
        Gravity.apply(if (lp.gravity == 0) Gravity.TOP or Gravity.START else lp.gravity,
            v.width, v.height, Rect(0, 0, root.width, root.height), lp.x, lp.y, out)
        return intArrayOf(out.left, out.top)
    }

    /** Draws all windows into one bitmap the size of the activity's window, with dim-behind. */
    private fun drawWindows(root: View): Bitmap {
        // The bitmap has the activity window's size, so anything drawn outside it is clipped.
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        for (v in windows()) {
            val lp = v.layoutParams as? WindowManager.LayoutParams
            // A dim-behind window darkens everything drawn so far before it draws itself;
            // dimAmount 0.6 gives alpha 153.
            if (lp != null && lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawColor(Color.argb((lp.dimAmount * 255).toInt(), 0, 0, 0))
            }
            val at = origin(v, root)
            // save and restore keep each window's translation from carrying over to the next one.
            canvas.save()
            canvas.translate(at[0].toFloat(), at[1].toFloat())
            v.draw(canvas)
            canvas.restore()
        }
        return bmp
    }

    private fun toImage(bmp: Bitmap): BufferedImage {
        val w = bmp.width
        val h = bmp.height
        val px = IntArray(w * h)
        // getPixels yields ARGB ints in the same layout as TYPE_INT_ARGB, so they are copied
        // across unchanged.
        bmp.getPixels(px, 0, w, 0, 0, w, h)
        return BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB).apply { setRGB(0, 0, w, h, px, 0, w) }
    }
}

/** Entry point: `java -cp <test class path> com.zalvatra.familymap.launcher.AppWindowKt`. */
fun main() {
    // The first property lets run() pass its assumeTrue; headless must be false before any AWT
    // class starts.
    System.setProperty("familymap.launch", "true")
    System.setProperty("java.awt.headless", "false")
    val inputs = LinkedBlockingQueue<FloatArray>()
    val label = JLabel("starting Robolectric...")
    // invokeAndWait makes the window and its listeners exist before the properties are set and the
    // sandbox starts.
    SwingUtilities.invokeAndWait {
        val frame = JFrame("가족 여행 지도 (Robolectric)")
        frame.defaultCloseOperation = JFrame.DISPOSE_ON_CLOSE
        frame.contentPane.add(label, BorderLayout.CENTER)
        val mouse = object : MouseAdapter() {
            // Label pixels are sent unchanged, since the label shows the frame at one-to-one
            // scale.
            fun send(a: Int, e: MouseEvent) { inputs += floatArrayOf(a.toFloat(), e.x.toFloat(), e.y.toFloat()) }
            override fun mousePressed(e: MouseEvent) = send(MotionEvent.ACTION_DOWN, e)
            override fun mouseDragged(e: MouseEvent) = send(MotionEvent.ACTION_MOVE, e)
            override fun mouseReleased(e: MouseEvent) = send(MotionEvent.ACTION_UP, e)
        }
        label.addMouseListener(mouse)
        // Typed characters are committed to the focused field; Backspace and Enter are key events.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher { e ->
            if (e.id == KeyEvent.KEY_TYPED && !e.keyChar.isISOControl()) inputs += floatArrayOf(TEXT.toFloat(), e.keyChar.code.toFloat(), 0f)
            // Backspace and Enter are ISO control characters, so the typed-character branch
            // skipped them; they are sent as key presses instead.
            val code = when {
                e.id != KeyEvent.KEY_PRESSED -> null
                e.keyCode == KeyEvent.VK_BACK_SPACE -> android.view.KeyEvent.KEYCODE_DEL
                e.keyCode == KeyEvent.VK_ENTER -> android.view.KeyEvent.KEYCODE_ENTER
                else -> null
            }
            if (code != null) inputs += floatArrayOf(KEY.toFloat(), code.toFloat(), 0f)
            // Returning false lets Swing carry on handling the event.
            false
        }
        label.addMouseMotionListener(mouse)
        frame.addWindowListener(object : WindowAdapter() {
            // Sends the close marker; DISPOSE_ON_CLOSE is what makes windowClosed fire.
            override fun windowClosed(e: WindowEvent) { inputs += floatArrayOf(-1f, 0f, 0f) }
        })
        frame.setSize(400, 200)
        frame.isVisible = true
    }
    // System properties are shared across all class loaders, so run() inside the sandbox finds
    // these two objects.
    System.getProperties()["familymap.window.queue"] = inputs
    System.getProperties()["familymap.window.label"] = label
    val result = JUnitCore.runClasses(AppWindow::class.java)
    result.failures.forEach { println(it.trace) }
    // The exit code is 0 only if the run passed; System.exit also stops the Swing thread, which
    // would otherwise keep the JVM alive.
    System.exit(if (result.wasSuccessful()) 0 else 1)
}

/** The queue's actions for a key press and a typed character (touches use MotionEvent's, a closed window -1). */
private const val KEY = 100
/**
 * Both values lie outside the MotionEvent actions the mouse listener sends (down 0, up 1, move 2),
 * so run() can tell them apart.
 */
private const val TEXT = 101
