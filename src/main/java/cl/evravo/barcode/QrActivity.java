/*
 * A scanning screen reads QR and PDF417 codes through BarcodeView, returns the first result to the
 * caller with RESULT_OK and then closes. The subscription to the scanner's results is made in
 * onResume and disposed in onPause and onStop, so every resume starts a fresh one. A checkbox acts
 * as a back button, and a framing rectangle is drawn once in onCreate.
 */
package cl.evravo.barcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.zentavan.bobek.scanner.BarcodeView;
import com.google.android.gms.vision.barcode.Barcode;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class QrActivity extends AppCompatActivity {


    private FrameLayout boxView;
    private CheckBox btn_switch;
    BarcodeView barcode;
    private Disposable disposable;
    Bundle saveInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);
        saveInstance = savedInstanceState;

        barcode = findViewById(R.id.barcodeView);
        barcode.setBarcodeFormats(Barcode.QR_CODE | Barcode.PDF417);


        btn_switch = findViewById(R.id.btn_switch);
        btn_switch.setVisibility(View.VISIBLE);

        btn_switch.setOnClickListener(view -> {
            onBackPressed();
        });
        drawOverlay();
    }

    void showCamera() {
        // observeOn moves the result to the main thread before setResult and finish run. The
        // extras give the format as "pdf_417" or "qr", plus the raw bytes and the decoded text.
        disposable = barcode.getObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(data -> {
            Intent i = new Intent();
            i.putExtra("type", data.format == Barcode.PDF417 ? "pdf_417" : "qr");
            i.putExtra("rawdata", data.rawBytes);
            i.putExtra("barcode", data.rawValue);
            setResult(RESULT_OK, i);
            finish();
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops delivery while the screen is paused. Disposing again in onStop has no further
        // effect.
        disposable.dispose();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showCamera();
    }

    /**
     * Starts the box at half the screen in each dimension, then shrinks one side so height/width
     * is 0.858. On a 1080x1920 display the box is 540 wide and 463 tall, centred at left 270 and
     * top 728. The drawn rectangle begins 12% of the box width in from its left edge.
     */
    private void drawOverlay() {
        boxView = (FrameLayout) findViewById(R.id.fl_view);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        int width = size.x;
        double boxHeight = height*0.5;
        double boxWidth = width*0.5;
        if(boxHeight/boxWidth <= 0.858){
            boxWidth = boxHeight/0.858;
        }else{
            boxHeight = boxWidth*0.858;
        }
        double boxLeft = (width-boxWidth)/2;
        double boxTop = (height-boxHeight)/2;

        Point start = new Point((int)(boxLeft+boxWidth*0.12), (int)(boxTop));
        Point end = new Point((int)(boxLeft+boxWidth), (int)(boxTop+boxHeight));
        // A new ARGB_8888 bitmap starts fully transparent, so only the stroked outline covers the
        // camera preview.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.TRANSPARENT);
        paint.setAlpha(100);

        paint.setStrokeWidth(8);
        paint.setStyle(Paint.Style.STROKE);
        // setColor replaces the alpha set just above, so the 8-pixel outline is opaque.
        paint.setColor(Color.rgb(197, 213, 228));
        canvas.drawRect(start.x, start.y, end.x, end.y, paint);
        BitmapDrawable drawable = new BitmapDrawable(this.getResources(), bitmap);
        boxView.setBackground(drawable);
    }

    @Override
    protected void onStop() {
        super.onStop();
        disposable.dispose();
    }
}
