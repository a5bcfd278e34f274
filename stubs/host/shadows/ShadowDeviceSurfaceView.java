/*
 * Stands in for the device's display surface, which Robolectric lacks (its holder's lockCanvas answers null):
 * a SurfaceView's holder hands out a canvas over an off-screen bitmap of the view's size, so views that draw
 * from their own thread run as on a device. Nothing is shown on screen.
 */
package shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowDeviceSurfaceView extends ShadowSurfaceView {

    @RealObject SurfaceView view;
    private final Holder holder = new Holder();

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    class Holder extends FakeSurfaceHolder {
        private Bitmap surface;

        @Override
        public synchronized Canvas lockCanvas() {
            // A zero-sized view still gets a 1x1 canvas here, while a real holder gives null until
            // its surface exists.
            int width = Math.max(1, view.getWidth()), height = Math.max(1, view.getHeight());
            if (surface == null || surface.getWidth() != width || surface.getHeight() != height) {
                surface = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            return new Canvas(surface);
        }
    }
}
