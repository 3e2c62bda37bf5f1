/*
 * Collects a picture, a name, hashtags and a description for a new share room, then uploads them
 * in one multipart request together with the centre of the map the user is looking at. The picture
 * comes from a gallery pick (request 2003), which is fed into a square crop screen; the crop
 * result (request 203) sets resultUri and the preview. The map is positioned from the "lat" and
 * "lng" preferences once onMapReady stores m_Map, and Upload_Process reads that map's visible
 * region, so it relies on the callback having run. On a "200" answer the invite screen opens with
 * the returned chat_id and this screen closes.
 */
package melmemex.com.sym.share.make_share;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import melmemex.com.sym.Model.Basic_Model;
import melmemex.com.sym.R;
import melmemex.com.sym.http.Retrofits;
import melmemex.com.sym.http.service.ShareService;
import melmemex.com.sym.util.Image_Util;

public class Activity_Basic_Make extends AppCompatActivity implements OnMapReadyCallback {

    Context m_Context;
    SharedPreferences pref;
    RequestManager mGlideRequestManager;
    /**
     * Null until onMapReady runs; Upload_Process and MarkerAdd dereference it.
     */
    GoogleMap m_Map;
    MapFragment mapFragment;
    ImageView upload_img;
    /**
     * Set only when the crop screen returns a result; ValidCheck refuses to upload while it is
     * null, and Upload_Process turns it into the file part.
     */
    Uri resultUri;
    EditText share_upload_name, share_upload_tag, share_upload_des;
    TextView share_upload_ok;
    CircularImageView default_profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_basic_make);

        m_Context = Activity_Basic_Make.this;
        pref = getSharedPreferences("user", Activity.MODE_PRIVATE);
        mGlideRequestManager = Glide.with(m_Context);

        Init_TitleBar();
        mapFragment = (MapFragment)getFragmentManager().findFragmentById(R.id.share_map);
        // The map loads asynchronously and onMapReady is called later on this activity, so m_Map
        // is not usable until then.
        mapFragment.getMapAsync(this);

        InitView();
    }

    /**
     * Back, and the title bar's back button, go through a confirmation dialog instead of closing
     * at once. The first button only closes the dialog and keeps the form; the second closes the
     * dialog and finishes the activity, discarding what was entered.
     */
    @Override
    public void onBackPressed(){
        final Dialog dialog = new Dialog(m_Context);

        dialog.setContentView(R.layout.dialog_select);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView title      = (TextView) dialog.findViewById(R.id.dialog_title);
        title.setText("공유방 만들기를 취소하시겠습니까? 내용은 저장되지 않습니다.");
        TextView des       = (TextView) dialog.findViewById(R.id.dialog_des);
        des.setText(m_Context.getString(R.string.add_friend));
        TextView enter     = (TextView) dialog.findViewById(R.id.dialog_select1);
        enter.setText(m_Context.getString(R.string.select_cancel));
        TextView cancel    = (TextView) dialog.findViewById(R.id.dialog_select2);
        cancel.setText(m_Context.getString(R.string.enter_ok));
        // Only the title line is shown; the description text is set but hidden.
        des.setVisibility(View.GONE);

        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
    }

    private void Init_TitleBar(){
        TextView title          = (TextView) findViewById(R.id.titleBar_title);
        title.setText(getString(R.string.local_chat_make));

        LinearLayout back       = (LinearLayout) findViewById(R.id.titleBar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        m_Map = googleMap;

        // The Location only carries the stored coordinates, which are parsed as doubles and fall
        // back to 36 and 127 when the keys are absent; a non-numeric stored value makes
        // parseDouble throw here.
        Location curLocation = new Location("dummyprovider");
        curLocation.setLatitude(Double.parseDouble(pref.getString("lat", "36")));
        curLocation.setLongitude(Double.parseDouble(pref.getString("lng", "127")));

        LatLng latLng = new LatLng(curLocation.getLatitude(), curLocation.getLongitude());
        // Zoom 14 centres the camera on the stored position; the user can pan, and the centre at
        // upload time is what gets sent.
        m_Map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));

        default_profile         = (CircularImageView) findViewById(R.id.default_profile);
    }

    private void InitView(){
        upload_img              = (ImageView) findViewById(R.id.share_upload_image);
        // The rounded background plus clip-to-outline gives the preview rounded corners, and
        // CENTER_CROP fills the area without distortion.
        GradientDrawable drawable = (GradientDrawable) this.getDrawable(R.drawable.imageview_round);
        upload_img.setBackground(drawable);
        upload_img.setClipToOutline(true);
        upload_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        upload_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When permission is missing this only requests it and returns false, so the
                // gallery opens on a later tap, after the permission is granted.
                if(grantExternalStoragePermission()) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, 2003);
                }
            }
        });
        share_upload_name       = (EditText) findViewById(R.id.share_upload_name);
        share_upload_tag        = (EditText) findViewById(R.id.share_upload_tag);
        share_upload_des        = (EditText) findViewById(R.id.share_upload_des);

        share_upload_ok         = (TextView) findViewById(R.id.share_upload_ok);
        share_upload_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ValidCheck()) Upload_Process();
            }
        });

        // Seeds an empty tag field with "#" on focus and moves the cursor after it, so the first
        // tag starts with a hash.
        share_upload_tag.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus && share_upload_tag.getText().toString().equals("")) {
                    share_upload_tag.setText("#");
                    share_upload_tag.setSelection(share_upload_tag.length());
                }
            }
        });

        share_upload_tag.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                 String tags = share_upload_tag.getText().toString();

                 // When the text is longer than one character and ends in a space, a "#" is
                 // appended so the next tag starts with a hash; typing a space after "#cat" gives
                 // "#cat #". The setText call fires this watcher again, but the new text ends in
                 // "#" rather than a space, so it stops after one round.
                 if(tags.length() > 1) {
                     if(tags.substring(tags.length()-1).equals(" ")) {
                         share_upload_tag.setText(tags + "#");
                         share_upload_tag.setSelection(share_upload_tag.length());
                     }
                 }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Checks the picked image, then the name, the tags and the description, and stops at the first
     * empty one with a toast naming it; a tag field holding only "#" counts as filled.
     */
    private boolean ValidCheck(){
        if(resultUri == null) {
            Toast.makeText(m_Context, "이미지를 등록해 주세요.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(share_upload_name.getText().toString().equals("")) {
            Toast.makeText(m_Context, "공유방 이름을 설정해 주세요.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(share_upload_tag.getText().toString().equals("")) {
            Toast.makeText(m_Context, "관심사를 설정해 주세요.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(share_upload_des.getText().toString().equals("")) {
            Toast.makeText(m_Context, "방 소개를 작성해 주세요.", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private void Upload_Process(){
        final ProgressDialog progressDoalog;
        progressDoalog          = new ProgressDialog(m_Context);
        progressDoalog.setMessage(m_Context.getString(R.string.waye_upload_des) + "...");
        progressDoalog.setIndeterminate(true);
        // Back can dismiss the progress dialog but a touch outside cannot; dismissing it does not
        // cancel the request.
        progressDoalog.setCancelable(true);
        progressDoalog.setCanceledOnTouchOutside(false);
        progressDoalog.show();

        File file               = null;

        // Turns the cropped image into a File with up to three attempts: the utility with the Uri,
        // then with its string form, then a File built straight from the Uri path; each runs only
        // if the previous one threw.
        try {
            file = Image_Util.ImageUriToFile(m_Context, resultUri, "tmp1");
        } catch(Exception e) {
            try {
                file = Image_Util.ImageUriToFile(m_Context, resultUri.toString(), "tmp1");
            } catch(Exception e1) {
                try {
                    file = new File(resultUri.getPath());
                } catch(Exception e2) {
                    try {
                        file = new File(file.toString());
                    } catch(Exception e3) {
                        e3.printStackTrace();
                    }
                }
            }
        }
        // The image goes in the part named "file" under the file's own name; the text fields and
        // coordinates go as separate form parts.
        RequestBody reqFile     = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), reqFile);

        // The room's location is the centre of the map's visible area at the moment of upload, not
        // the stored preference coordinates.
        LatLng cameraLatLng = m_Map.getProjection().getVisibleRegion().latLngBounds.getCenter();

        String lat = String.valueOf(cameraLatLng.latitude);
        String lng = String.valueOf(cameraLatLng.longitude);
        RequestBody title = RequestBody.create(MultipartBody.FORM, share_upload_name.getText().toString());
        RequestBody hashtag = RequestBody.create(MultipartBody.FORM, share_upload_tag.getText().toString());
        RequestBody description = RequestBody.create(MultipartBody.FORM, share_upload_des.getText().toString());
        RequestBody latitude = RequestBody.create(MultipartBody.FORM, lat);
        RequestBody longitude = RequestBody.create(MultipartBody.FORM, lng);

        // The token comes from "jwt_new" and is empty when absent. The dialog is closed on every
        // answer; the invite screen is opened, with the returned chat_id, only on an HTTP success
        // whose body status is "200". Any other answer shows a message and keeps the form.
        Retrofits.createService(ShareService.class, pref.getString("jwt_new", "")).share_make(title, description, hashtag, body, latitude, longitude).enqueue(new Callback<Basic_Model>() {
            @Override
            public void onResponse(Call<Basic_Model> call, Response<Basic_Model> response) {
                progressDoalog.dismiss();
                if(response.isSuccessful()) {
                    if (response.body().status.equals("200")) {
                        Toast.makeText(m_Context, "공유방이 등록되었습니다", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(m_Context, Activity_Share_Invite.class);
                        intent.putExtra("chat_id", response.body().chat_id);
                        startActivity(intent);
                        finish();
                        return;
                    }
                }
                Toast.makeText(m_Context, "공유방을 등록하지 못했습니다. 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<Basic_Model> call, Throwable t) {
                progressDoalog.dismiss();
                Toast.makeText(m_Context, "공유방을 등록하지 못했습니다. 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Location curLocation = new Location("dummyprovider");
        // Step one: a successful gallery pick (2003) opens the crop screen on the chosen image; a
        // cancelled pick does nothing.
        if(requestCode == 2003) {
            if(resultCode == RESULT_OK) {
                // A 50:50 ratio forces a square crop; rotation, flipping and auto zoom are turned
                // off, and the crop button is relabelled.
                startActivityForResult(
                        CropImage.activity(data.getData())
                                .setGuidelines(CropImageView.Guidelines.OFF)
                                .setCropShape(CropImageView.CropShape.RECTANGLE)
                                .setAspectRatio(50, 50)
                                .setAllowRotation(false)

                                .setAllowFlipping(false)
                                .setAutoZoomEnabled(false)
                                .setCropMenuCropButtonTitle(m_Context.getString(R.string.waye_next))
                                .getIntent(m_Context), 203);
            }
        } else if(requestCode == 203){
            // Step two: the crop result arrives under code 203; a null result keeps the previous
            // image and resultUri.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (result != null) {
                resultUri = result.getUri();
                // Loading through the application context ties this Glide request to the
                // application rather than to this activity.
                Glide.with(m_Context.getApplicationContext())
                        .load(resultUri)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into(upload_img);

                curLocation.setLatitude(Double.parseDouble(pref.getString("lat", "36")));
                curLocation.setLongitude(Double.parseDouble(pref.getString("lng", "127")));
            }
        }
    }

    /**
     * Clears every marker on the map, then loads the image at url as a 120x120 bitmap and, once it
     * arrives, adds one flat marker cut to a circle and centred on the location; nothing is added
     * if the load never completes.
     */
    private void MarkerAdd(final Location location, String url) {
        m_Map.clear();

        mGlideRequestManager
                .asBitmap()
                .load(url)
                .override(120, 120)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        LatLng position = new LatLng(location.getLatitude(), location.getLongitude());

                        m_Map.addMarker(new MarkerOptions().flat(true)
                                .icon(BitmapDescriptorFactory.fromBitmap(getCroppedBitmap(resource)))
                                .anchor(0.5f, 0.5f)
                                .position(position));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    /**
     * Cuts the bitmap to a circle: an opaque circle is drawn on a transparent canvas of the same
     * size, then SRC_IN keeps the source pixels only inside it. For 120x120 the circle is centred
     * at (60, 60) with radius 60; the radius follows the width, so for a bitmap wider than it is
     * tall, the circle is clipped at top and bottom.
     */
    public Bitmap getCroppedBitmap(Bitmap bitmap) {
        Bitmap _bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(_bmp);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // Only the circle's alpha matters under SRC_IN; this colour never shows.
        paint.setColor(0xff424242);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return _bmp;
    }

    /**
     * Returns true only when read access to external storage is already granted; otherwise it asks
     * for it with request code 1 and returns false at once, before the user answers.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean grantExternalStoragePermission() {
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // We already have permission
            return true;
        }
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);

        return false;
    }
}
