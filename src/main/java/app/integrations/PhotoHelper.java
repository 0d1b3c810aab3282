/*
 * Lets a fragment obtain a photo from the camera, the gallery or a fixed temp file, and turns the
 * activity result into a PhotoResult holding URI, path, file and bitmap. showPhotoDialog offers
 * camera or gallery. captureImage stores the output URI and path on this instance, so the caller
 * must pass onActivityResult to the same instance's handleActivityResult, which reads them to load
 * and rotate the picture. Static helpers compose, rotate and save bitmaps, and open a saved file
 * in a viewer through the app's FileProvider.
 */
package app.integrations;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.mumble.nooko.radioreggio.R;
import com.telvenia.radioxdevel.MainActivity;
import com.telvenia.radioxdevel.RadioTelveniaApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

public class PhotoHelper {
    public static String TAG = "d";
    /**
     * handleActivityResult picks its branch by comparing the request code against these, so they
     * must stay distinct.
     */
    public static int REQUEST_IMAGE_CAPTURE = 64;
    public static int REQUEST_PICK_IMAGE = 74;
    public static int REQUEST_FILE_IMAGE = 84;
    Fragment fragment;
    Activity activity;
    Context context;
    String imagePath;
    /**
     * Lower bound for decodeSampledBitmap: halving stops before either side would drop below
     * these.
     */
    int maxWidth = 512;
    int maxHeight = 512;
    // pointer to image
    Uri imageUri;
    /**
     * A fixed temp.jpg in the external storage root; only the REQUEST_FILE_IMAGE branch reads it,
     * and only if it exists.
     */
    File tempFile = null;

    /**
     * Activity and context come from the fragment at construction, so they are null if it is not
     * attached yet; captureImage checks for a null activity.
     */
    public PhotoHelper(Fragment fragment) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.context = fragment.getContext();
        tempFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
    }

    private void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Any exception from the toast, e.g. with no activity, is printed, and the message is logged
     * either way.
     */
    private void showMessage(String msg) {
        try {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, msg);
    }

    /**
     * The name is JPEG_, a yyyyMMdd_HHmmss stamp and an underscore, with createTempFile adding a
     * unique part before .jpg in the public Pictures folder. The absolute path goes into
     * imagePath, which handleActivityResult later uses for EXIF and the result file.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = (new SimpleDateFormat("yyyyMMdd_HHmmss")).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        this.imagePath = image.getAbsolutePath();
        return image;
    }

    /**
     * Aligns the bottom-right corners, so a 200x100 foreground on a 1000x800 background is drawn
     * at (800, 700). A larger foreground gets a negative offset and is cropped at the left and
     * top.
     */
    public static Bitmap overlayBitmap(Bitmap background, Bitmap foreground) {
        Bitmap bmOverlay = Bitmap.createBitmap(background.getWidth(), background.getHeight(), background.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(background, 0, 0, null);

        canvas.drawBitmap(foreground, background.getWidth() - foreground.getWidth(), background.getHeight() - foreground.getHeight(), null);
        return bmOverlay;
    }

    /**
     * Decodes twice: first only the bounds, then with a power-of-two inSampleSize found by halving
     * while both halves stay at least 512. For 4096x3072 this gives 2048x1536 at 2 and 1024x768 at
     * 4; then 384 fails the height test, so the decode is about 1024x768. Returns null on an IO
     * error.
     */
    private Bitmap decodeSampledBitmap(File filePath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream inputStream = new FileInputStream(filePath);
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

            int photoWidth = options.outWidth;
            int photoHeight = options.outHeight;
            int inSampleSize = 1; 
            while ((photoWidth / 2) >= maxWidth && (photoHeight / 2) >= maxHeight) {
                photoWidth /= 2;
                photoHeight /= 2;
                inSampleSize *= 2;
            }

            BitmapFactory.Options sampledOptions = new BitmapFactory.Options();
            sampledOptions.inSampleSize = inSampleSize;
            inputStream = new FileInputStream(filePath);

            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, sampledOptions);
            inputStream.close();
            return bitmap;

        } catch (IOException ex) {
            logDebug(ex.getMessage());
        }

        return null;
    }

    /**
     * Copies the drawable resource onto a new bitmap of the same size and config. It then draws
     * the uppercased shout, wrapped to the image width less 200, at text size 425, and below it
     * "GRAZIE " plus the name at size 180, both in MainActivity.listTextColor.
     */
    public static Bitmap createThankYouImage(Context context, String fullshout, String shoutName) {
        Bitmap sourceBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.kisskiss_a_te_soggetto);
        Bitmap dest = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());

        Canvas cs = new Canvas(dest);

        cs.drawBitmap(sourceBitmap, 0f, 0f, null);

        TextPaint textPaint = new TextPaint();
        textPaint.setColor(MainActivity.listTextColor);
        textPaint.setTextSize(425);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        float maxTextWidth = sourceBitmap.getWidth() - 200;
        Log.d(TAG, "maxTextWidth " + maxTextWidth);
        StaticLayout sl = new StaticLayout(fullshout.toUpperCase(), textPaint, (int) maxTextWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        // A 3000-pixel-tall image gives (3000 + 425) / 3.3, about 1037.9. The block is drawn 220
        // pixels from the left, and save and restore keep that translation off the second line.
        float startMessageY = (float) ((cs.getHeight() + textPaint.getTextSize()) / 3.3);

        cs.save();
        cs.translate(220, startMessageY);
        sl.draw(cs);
        cs.restore();
        Paint paint = new TextPaint();
        paint.setColor(MainActivity.listTextColor);
        paint.setTextSize(180);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // The thanks baseline sits 180 + 100 pixels below the wrapped block, so it moves with
        // however many lines the shout needed.
        float startY = startMessageY + sl.getHeight() + paint.getTextSize() + 100;
        cs.drawText(("GRAZIE " + shoutName).toUpperCase(), 220, startY, paint);
        return dest;
    }

    /**
     * A null file is ignored. The authority must match the app's declared FileProvider, and the
     * read grant lets the viewer open the content URI.
     */
    public static void openImage(Context context, File outputFile) {
        if (outputFile != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = FileProvider.getUriForFile(context, "com.mumble.nooko.radioreggio.provider", outputFile);
            intent.setDataAndType(uri, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        }
    }

    /**
     * Returns a new, filtered bitmap; for 90 or 270 degrees width and height swap.
     */
    public static Bitmap rotateBitmap(Bitmap src, float degree) {
        // create new matrix object
        Matrix matrix = new Matrix();
        // setup rotation degree
        matrix.postRotate(degree);
        Log.d(TAG, "getImagePath rotateBitmap " + degree);
        // return new bitmap rotated using matrix
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Writes a JPEG at quality 90 to Pictures/saved_images, named with a seconds-resolution stamp,
     * replacing any file of that name, so two saves in one second keep only the second. A failed
     * compress or write deletes the file and returns null. Otherwise the media scan starts
     * asynchronously and the file is returned without waiting.
     */
    public static File saveBitmap(Bitmap bmp, Context context) {
        String stringPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        File root = new File(stringPath + "/saved_images");
        root.mkdirs();
        String sfName = "station_img_" + (new SimpleDateFormat("yyyyMMdd_HHmmss")).format(new Date()) + ".jpg";
        File file = new File(root, sfName);
        if (file.exists()) {
            file.delete();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bmp.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("compress failed");
            }
            out.flush();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            file.delete();
            return null;
        }
        MediaScannerConnection.scanFile(context,
                new String[]{file.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i(TAG, "Scanned " + path + ":");
                        Log.i(TAG, "-> uri=" + uri);
                    }
                });
        return file;
    }

    /**
     * The capture file is created first so the camera gets a FileProvider URI to write into. The
     * request goes through the fragment when present, so the fragment receives the result.
     */
    public void captureImage() {
        if (activity != null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                Log.e(TAG, ex.toString());
                Log.d(TAG, "captureImage failed");
                return;
            }
            imageUri = FileProvider.getUriForFile(context, "com.mumble.nooko.radioreggio.provider", photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            if (fragment != null) {
                fragment.startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
            } else {
                activity.startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
            }

        } else {
            showMessage("Activity not assigned");
        }
    }

    /**
     * Any result code other than RESULT_OK yields an empty PhotoResult (path "", other fields
     * null) and a "user cancelled." message. RESULT_OK with an unknown request code also yields an
     * empty result, but without the message.
     */
    public PhotoResult handleActivityResult(int requestCode, int resultCode, Intent data) {
        PhotoResult photoResult = new PhotoResult();
        String message;
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_IMAGE_CAPTURE) {
                photoResult.setUri(imageUri);
                photoResult.setPath(imagePath);
                Bitmap thePic = null;

                try {
                    // A failed load leaves thePic null while URI, path and file are still set.
                    thePic = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), imageUri);
                }
                catch(IOException e) {
                    showMessage(e.getMessage());
                    e.printStackTrace();
                }

                String device_name = Build.MANUFACTURER;
                Log.d(TAG, "getImagePath device_name " + device_name);

                try {
                    ExifInterface exif = new ExifInterface(imagePath);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
                    Log.d(TAG, "getImagePath orientation " + orientation);
                    // With no bitmap the switch falls back to ORIENTATION_NORMAL, so rotateBitmap
                    // never gets null. Orientations other than the three rotations, such as
                    // mirrored ones, leave the bitmap as loaded.
                    switch (thePic != null ? orientation : ExifInterface.ORIENTATION_NORMAL) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            thePic = rotateBitmap(thePic, 90);
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_180:
                            thePic = rotateBitmap(thePic, 180);
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_270:
                            thePic = rotateBitmap(thePic, 270);
                            break;


                    }
                } catch (IOException exception) {
                    Log.d(TAG, "getImagePath catch " + exception.toString());
                    Log.e(TAG, exception.toString());
                }
                photoResult.setBitmap(thePic);
                photoResult.setFile(new File(imagePath));
            } else if (requestCode == REQUEST_PICK_IMAGE) {
                Bitmap thePic = null;
                // the image picker returns a uri to the image.
                Uri pickedUri = data.getData();
                photoResult.setUri(pickedUri);
                try {
                    thePic = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), pickedUri);
                    // a content uri's path is no file path: copy the image into a file the app owns
                    File file = File.createTempFile("picked_", null, context.getCacheDir());
                    try (InputStream in = activity.getContentResolver().openInputStream(pickedUri);
                         FileOutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        // Copies in 8 KB chunks; with no suffix given, createTempFile names the
                        // file with .tmp.
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    photoResult.setFile(file);
                    photoResult.setPath(file.getPath());
                }
                catch(IOException e) {
                    showMessage(e.getMessage());
                    e.printStackTrace();
                }
                // Runs after the catch, so a bitmap loaded before a failed copy is still returned
                // while file and path keep their defaults.
                photoResult.setBitmap(thePic);
            } else if (requestCode == REQUEST_FILE_IMAGE) {
                try {
                    // Unlike the other branches, the bitmap here is downsampled through
                    // decodeSampledBitmap rather than loaded at full size.
                    if (tempFile.exists() == true) {
                        photoResult.setUri(Uri.fromFile(tempFile));

                        File file = tempFile;
                        photoResult.setFile(file);
                        photoResult.setPath(file.getPath());

                        Bitmap resizedBitmap;
                        resizedBitmap = decodeSampledBitmap(file);
                        photoResult.setBitmap(resizedBitmap);
                    } else {
                        showMessage("Error while save image");
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                    showMessage(e.getMessage());
                }
            }
        } else {
            message = "user cancelled.";
            showMessage(message);
        }

        return photoResult;
    }

    /**
     * The permission request is asynchronous, and the dialog is shown at once without waiting for
     * the answer. Item 0 starts the camera, item 1 the gallery, and any other index closes the
     * dialog; every choice logs an event.
     */
    public void showPhotoDialog() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    704);
        }
        String[] array = context.getResources().getStringArray(R.array.photo_dialog_array);
        Objects.requireNonNull(context);
        final AlertDialog.Builder photoDialog = new AlertDialog.Builder(context);
        photoDialog.setTitle(R.string.photo_dialog_title)
                .setIcon(R.mipmap.ic_launcher)
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).setItems(array, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                RadioTelveniaApplication.logEvent("MEDIA_selfie_take");
                switch (which) {
                    case 0: // camera
                        captureImage();
                        break;
                    case 1: // select from gallery
                        pickImage();
                        break;
                    default:
                        dialog.cancel();
                        break;
                }
            }
        });
        photoDialog.create().show();
    }

    /**
     * The chosen image comes back as data.getData() in handleActivityResult's REQUEST_PICK_IMAGE
     * branch.
     */
    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (fragment != null) {
            fragment.startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } else {
            activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
        }
    }

    /**
     * Fields keep their defaults when a branch does not set them, so the bitmap is null after a
     * cancel or a failed load.
     */
    public class PhotoResult {
        String path = "";
        Bitmap bitmap = null;
        File file = null;
        Uri uri = null;

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public void setFile(File file) {
            this.file = file;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setUri(Uri uri) {
            this.uri = uri;
        }
    }
}
