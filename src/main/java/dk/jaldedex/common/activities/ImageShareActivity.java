/*
 * Builds a square shareable image: it picks a text template row from parsed XML share data, shows
 * it over a background and an overlay image, lets the user crop a camera photo into the
 * background, and sends the result through the system share sheet. onCreate reads the share type
 * or participant from the intent, parses the templates and fills the title and subtitle labels.
 * The camera button, or the permission callback after a grant, starts the cropper with request
 * code 203, and onActivityResult decodes the crop into croppedBitmap. onShareButtonClick needs
 * both croppedBitmap and shareItem before it renders the container to a PNG and opens the chooser.
 */
package dk.jaldedex.common.activities;

import app.model.AppConfig;
import app.model.Category;
import app.model.ContentParser;
import app.model.Group;
import app.model.ImageLoader;
import app.model.Participant;
import app.model.Section;
import app.model.Session;

import app.ui.BaseActivity2;
import app.ui.EditTextDialogFragment;
import app.ui.ImageUploadClickListener;
import app.ui.NoOpClickListener2;

import app.util.AnalyticsTracker;
import app.util.ConfigStore;
import app.util.DateUtils;
import app.util.FileStore;

import app.util.DimensionUtils;

import app.util.StringUtils;


import lombok.SneakyThrows;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageActivity;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;

import dk.jaldedex.common.R;
import dk.jaldedex.common.data.App;
import dk.jaldedex.common.widget.AutoResizeTextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ImageShareActivity extends BaseActivity2
{

    public ImageView backgroundImage;
    public ImageView overlayImage;

    public AutoResizeTextView titleView;
    public AutoResizeTextView subtitleView;
    public View shareMessageContainer;

    public TextView tagView;

    /**
     * Set only by onActivityResult after a successful crop; while it is null, the share button
     * shows a warning instead of sharing.
     */
    public Bitmap croppedBitmap;

    /**
     * Template row chosen in onCreate. It stays null if no template group matches or parsing
     * throws, and onShareButtonClick then reports an error.
     */
    public Session shareItem = null;

    /**
     * Matched against each group's sortOrder to pick the template group. The value 100 marks a
     * participant share and overrides whatever the intent carried.
     */
    public int shareType = 0;

    /**
     * Read from the intent. When present it forces shareType 100 and supplies formatTemplate for
     * the labels and for the shared message text.
     */
    public Participant participant;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setupToolbarLayout(R.layout.activity_share);
        setTitleIfEmpty(R.string.share_title);

        backgroundImage = (ImageView)findViewById(R.id.backgroundImage);
        overlayImage = (ImageView)findViewById(R.id.overlayImage);

        titleView = (AutoResizeTextView)findViewById(R.id.titleLabel) ;
        subtitleView = (AutoResizeTextView)findViewById(R.id.subtitleLabel);

        tagView = (TextView) findViewById(R.id.viewId);

        // Lower bounds for the auto-resizing labels; updateTexts later resets the labels to the
        // matching maximum sizes.
        titleView.setMinTextSize(getResources().getDimension(R.dimen.camera_share_template_title_min));
        subtitleView.setMinTextSize(getResources().getDimension(R.dimen.camera_share_template_subtitle_min));
        titleView.setAddEllipsis(false);
        subtitleView.setAddEllipsis(false);

        shareMessageContainer = (View)findViewByName("shareMessageContainer");

        try
        {
            // Read the share type and the participant from the intent
            Intent intent = getIntent();
            // Defaults to 0 when the extra is missing, so the group with sortOrder 0 is used.
            shareType = intent.getIntExtra("dk.jaldedex.extra_share_type", 0);

            participant = intent.getParcelableExtra("dk.jaldedex.extra_participant_data");
            if (participant != null)
            {
                shareType = 100;
            }

            // Parse the share templates
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader xmlreader = parser.getXMLReader();

            ContentParser contentParser = new ContentParser();
            xmlreader.setContentHandler(contentParser);

            // Prefer a stored copy of the file, else fall back to the bundled resource
            InputSource is = null;
            // A stored share_data.xml takes precedence over the bundled R.raw.share_data; a null
            // stream means no stored copy was found.
            BufferedInputStream br = AppConfig.openConfigFile(this, "share_data.xml");
            if (null != br)
            {
                is = new InputSource(br);
            }
            else
            {
                InputStream instream = getResources().openRawResource(R.raw.share_data);
                is = new InputSource(instream);
            }
            try
            {
                xmlreader.parse(is);
            }
            finally
            {
                // Closes whichever stream was chosen even when parse throws; the exception still
                // reaches the outer catch.
                is.getByteStream().close();
            }

            // The result is read from the static ContentParser.contentSection, so this must come after
            // parse().
            Category templateData = ContentParser.contentSection.findCategory(getString(R.string.info_section));

            Section subGroups = null;

            // Takes the first group whose sortOrder equals shareType and uses its first subgroup.
            // With no match, subGroups stays null and both labels are cleared below.
            for (Group group : templateData.groups)
            {
                if (group.sortOrder == shareType)
                {
                    subGroups = group.getSubgroup(0);
                    break;
                }
            }

            // Pick the template row for the participant or for the countdown
            if (null != subGroups )
            {
                if (shareType == 100)
                {
                    // Row 1 is the template for a participant whose result state is 3; row 0
                    // serves every other state.
                    if (participant.result.getState() == 3)
                    {
                        shareItem = subGroups.getRow(1);
                    }
                    else
                    {
                        shareItem = subGroups.getRow(0);
                    }

                    titleView.setText(participant.formatTemplate(shareItem.title));
                    subtitleView.setText(participant.formatTemplate(shareItem.localTitle));
                }
                else
                {
                    // diffms is the configured lastUpdated date in milliseconds since the epoch,
                    // or 0 when none is set. A positive value selects row 0, and row 1 covers the
                    // missing or non-positive case.
                    long diffms = 0;
                    if (App.getConfig().lastUpdated != null)
                    {
                        diffms = DateUtils.dateToUnixSeconds(App.getConfig().lastUpdated)*1000;
                    }

                    if (diffms > 0)
                    {
                        shareItem = subGroups.getRow(0);
                    }
                    else
                    {
                        shareItem = subGroups.getRow(1);
                    }

                    titleView.setText(formatCountdown(shareItem.title));
                    subtitleView.setText(formatCountdown(shareItem.localTitle));
                }

                if (tagView != null)
                {
                    // Replaces each [TAG] placeholder in the label's current text with the
                    // template's company value.
                    tagView.setText(tagView.getText().toString().replace("[TAG]", shareItem.company));
                }
            }
            else
            {
                titleView.setText("");
                subtitleView.setText("");
            }

            // The message container is shown only for a template with a non-empty display title.
            // INVISIBLE keeps the container's space in the layout, unlike GONE.
            if (shareItem != null && !StringUtils.isEmpty(shareItem.getDisplayTitle()))
            {
                shareMessageContainer.setVisibility(View.VISIBLE);
            }
            else
            {
                shareMessageContainer.setVisibility(View.INVISIBLE);
            }
        }
        catch (Exception e)
        {
            // Any failure above, such as a parse error or a missing category, is only printed. The
            // labels and shareItem keep whatever values they had reached.
            System.out.println(e);
        }

        // update the container to a matching square
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        View mediaContainer = findViewById(R.id.screenshotContainer);
        int width = metrics.widthPixels;
        // -1 is MATCH_PARENT for the width, and the height is set to the screen width in pixels.
        // For example, a display 1080 pixels wide gives a 1080 x 1080 container.
        mediaContainer.setLayoutParams(new LinearLayout.LayoutParams(-1, width));

        // A participant with non-empty notes triggers a notice dialog. OK hands control to
        // ImageUploadClickListener, and Cancel does nothing further.
        if (participant != null && participant.notes.length() > 0)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_AlertDialog);
            builder.setMessage(getString(R.string.share_photo_notice_message)).setTitle(getString(R.string
                    .share_photo_notice_title))
                    .setPositiveButton(getString(R.string.alert_ok_btn), new ImageUploadClickListener
                            (this))
                    .setNegativeButton(getString(R.string.alert_cancel_btn), new NoOpClickListener2());
            builder.show();
        }

        String placeholderUrl;
        // Shows the local placeholder first, so the background has an image while a remote one
        // loads or when none is configured.
        showImage(null);

        placeholderUrl = ConfigStore.getValue("BL_SHARE_BACK");
        // A remote image is requested only when the configured value starts with http; any other
        // value leaves the placeholder drawables in place.
        if (placeholderUrl.startsWith("http"))
        {
            // A fresh loader is created for each image, sized from the view's current width and
            // height, and its executor is shut down once the request has been handed over.
            ImageLoader imgLoader = new ImageLoader(R.drawable.placeholder, backgroundImage.getWidth(), backgroundImage.getHeight());
            imgLoader.displayImage(placeholderUrl, 0, backgroundImage);
            imgLoader.executor.shutdown();
        }

        placeholderUrl = ConfigStore.getValue("BL_SHARE_OVERLAY");
        if (placeholderUrl.startsWith("http"))
        {
            ImageLoader imgLoader = new ImageLoader(R.drawable.placeholder_transparent, overlayImage.getWidth(), overlayImage.getHeight());
            imgLoader.displayImage(placeholderUrl, 0, overlayImage);
            imgLoader.executor.shutdown();
        }
    }

    /**
     * Applies edited texts. Both labels are reset to their maximum sizes, converted from pixels to
     * sp, before the new text is set, so each text starts from the largest size. The method then
     * refreshes the container visibility from shareItem and logs the edit.
     */
    public final void updateTexts (String title, String subtitle)
    {
        int maxDim = (int)getResources().getDimension(R.dimen.camera_share_template_title_max);
        titleView.setTextSize(DimensionUtils.pxToSp(maxDim));

        maxDim = (int)getResources().getDimension(R.dimen.camera_share_template_subtitle_max);
        subtitleView.setTextSize(DimensionUtils.pxToSp(maxDim));

        titleView.setText(title);
        subtitleView.setText(subtitle);

        // Handle the message container
        if (shareItem != null && !StringUtils.isEmpty(shareItem.getDisplayTitle()))
        {
            shareMessageContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            shareMessageContainer.setVisibility(View.INVISIBLE);
        }

        AnalyticsTracker.logSelectItem("photobooth_edit_message", "photobooth_edit_message_ok", getString(R.string.alert_ok_btn));
    }

    /**
     * A non-null bitmap replaces the background and hides the placeholder hint text. A null bitmap
     * restores the placeholder drawable and leaves the hint's visibility unchanged.
     */
    public final void showImage(Bitmap image)
    {
        if (null != image)
        {
            backgroundImage.setImageBitmap(image);
            findViewById(R.id.screenshotPlaceholderText).setVisibility(View.INVISIBLE);
        }
        else
        {
            backgroundImage.setImageDrawable(getResources().getDrawable(R.drawable.placeholder));
        }
    }

    @Override
    @SneakyThrows
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 203 is the request code used when this activity starts CropImageActivity. Other codes, a
        // missing intent or result, and any non-OK result code are ignored.
        if (requestCode == 203)
        {
            if (data != null)
            {
                CropImage.ActivityResult result = data.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT");
                if (result != null)
                {
                    if (resultCode == Activity.RESULT_OK)
                    {
                        // Get the path from the URI
                        String pathFromUri = null;

                        // Uri could be a filepath or a content:// type
                        Uri imageUri = result.getUriContent();

                        if (imageUri != null)
                        {
                            // If it is a filepath extract
                            if (imageUri.getPath() != null && StringUtils.startsWith(imageUri.getPath(), "file://"))
                            {
                                pathFromUri = imageUri.getPath();
                            }
                            else
                            {
                                // Else it is a content://

                                ContentResolver cR = getContentResolver();
                                MimeTypeMap mime = MimeTypeMap.getSingleton();
                                String type = cR.getType(imageUri);
                                // The extension comes from the resolver's MIME type. For example,
                                // image/jpeg gives jpg and a cache file named temp_file.jpg; with
                                // no known type the name stays temp_file.
                                String ext = mime.getExtensionFromMimeType(type);

                                //Save the cropped image in a temporary file
                                String tempName = "temp_file";
                                if (ext != null)
                                {
                                    tempName += "." + ext;
                                }
                                File outputDir = getCacheDir();
                                // The same cache file name is reused, so each crop overwrites the
                                // previous copy.
                                File outputFile = new File(outputDir, tempName);
                                outputFile.createNewFile();
                                FileOutputStream output = null;
                                InputStream instream = null;
                                try
                                {
                                    output = new FileOutputStream(outputFile);
                                    instream = getContentResolver().openInputStream(imageUri);
                                    if (instream != null)
                                    {
                                        int read;
                                        byte[] bytes = new byte[8192];
                                        // Copies in 8192-byte chunks until read returns no more
                                        // bytes; a null stream leaves the file empty.
                                        while ((read = instream.read(bytes)) > 0)
                                        {
                                            output.write(bytes, 0, read);
                                        }
                                    }
                                    output.flush();
                                }
                                catch (Exception e)
                                {
                                    // A copy failure is only logged, and decoding then runs on
                                    // whatever was written.
                                    e.printStackTrace();
                                }
                                finally
                                {
                                    if (instream != null)
                                    {
                                        instream.close();
                                    }

                                    if (output != null)
                                    {
                                        output.close();
                                    }
                                }

                                String path = outputFile.getPath();

                                pathFromUri = path;
                            }
                        }

                        // decodeFile returns null for a file it cannot decode. In that case
                        // showImage falls back to the placeholder, and croppedBitmap stays null,
                        // which blocks sharing.
                        croppedBitmap = BitmapFactory.decodeFile(pathFromUri);

                        showImage(croppedBitmap);
                    }
                }
            }
        }
    }

    /**
     * Logs the tap, then either requests the camera permission with request code 2011, handled in
     * onRequestPermissionsResult, or opens the cropper directly.
     */
    public void onCameraButtonClick(View v)
    {
        AnalyticsTracker.logSelectItem("photobooth_camera", "photobooth_camera", "Camera");

        // Request the camera permission before opening camera
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 2011);
        }
        else
        {
            // Permission granted - open the cropper
            CropImageOptions cropImageOptions = new CropImageOptions();
            // Square crop: the 1:1 aspect ratio is fixed, guidelines are on, and there is no
            // padding around the initial crop window.
            cropImageOptions.initialCropWindowPaddingRatio = 0.f;
            cropImageOptions.guidelines = CropImageView.Guidelines.ON;
            cropImageOptions.aspectRatioX = 1;
            cropImageOptions.aspectRatioY = 1;
            cropImageOptions.fixAspectRatio = true;
            cropImageOptions.validate();
            cropImageOptions.validate();
            Intent intent = new Intent();
            intent.setClass(this, CropImageActivity.class);
            Bundle bundle = new Bundle();
            // No source URI is passed under CROP_IMAGE_EXTRA_SOURCE. The result comes back to
            // onActivityResult under request code 203.
            bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", null);
            bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", cropImageOptions);
            intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle);
            startActivityForResult(intent, 203);
        }
    }

    /**
     * Sharing needs both a cropped photo and a template. Each missing piece shows its own alert
     * and stops here.
     */
    public void onShareButtonClick(View v)
    {
        // if no bitmap selected stop here
        if (null == croppedBitmap)
        {
            // Show warning to user before continuing
            showAlert(R.string.share_no_image_title, R.string.share_no_image_message, "share_no_image");
            return;
        }

        if (shareItem == null){
            // Show warning to user before continuing
            showAlert(R.string.error_title, R.string.app_loading_loading_error, "app_unknown_error_alert");
            return;
        }

        // Build the share intent

        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // NEW_TASK lets the chooser start as a new task, and READ_URI_PERMISSION lets the
        // receiving app read the stream URI.
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


        final View view;
        Bitmap b;

        // When the template's language is screenshot (any case), the square container is drawn
        // into an ARGB_8888 bitmap, including its photo, overlay and labels. Any other value
        // shares the bundled placeholder image instead.
        if (shareItem.language.equalsIgnoreCase("screenshot")){
            view = findViewById(R.id.screenshotContainer);
            b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            view.draw(c);
        }else{
            b = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder);
        }

        // Both branches write to the same share_image.png, so each share replaces the previous
        // file before its URI is taken.
        FileStore.saveBitmap(b, "share_image.png", Bitmap.CompressFormat
                .PNG);

        Uri imageUri = FileStore.getFileUri("share_image.png");

        emailIntent.setType("image/png");
        emailIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

        // A message text is attached only when the template's localTitle is non-empty. The text is
        // the company field, filled in through the participant when there is one.
        if(shareItem.localTitle.length() > 0){
            String optionalTextToPost = shareItem.company;

            if (participant != null)
            {
                optionalTextToPost = participant.formatTemplate(shareItem.company);
            }

            emailIntent.putExtra(Intent.EXTRA_TEXT, optionalTextToPost);
        }

        final Intent shareIntents = Intent.createChooser(emailIntent, getResources().getText(R.string.share_title));

        // Grants read and write access to the image URI to each package that resolves the chooser
        // intent.
        for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(shareIntents, PackageManager
                .MATCH_DEFAULT_ONLY))
        {
            String packageName = resolveInfo.activityInfo.packageName;

            grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent
                    .FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        // start the share intent
        startActivity(shareIntents);

        AnalyticsTracker.logSelectItem("photobooth_share", "photobooth_share", getString(R.string.share_btn));
    }

    /**
     * Opens the edit dialog prefilled with the current title and subtitle; the second field is
     * offered only while the subtitle label is visible.
     */
    public void onMessageContainerClick(View v)
    {
        TextView messageTextView = (TextView)findViewById(R.id.titleLabel);
        TextView noteTextView = (TextView)findViewById(R.id.subtitleLabel);

        if (subtitleView.getVisibility() == View.VISIBLE)
        {
            EditTextDialogFragment.show(getSupportFragmentManager(), getString(R.string.share_edit_message_title),
                    getString(R.string.share_edit_message_text1_label), messageTextView.getText().toString(),
                    getString(R.string.share_edit_message_text2_label), noteTextView.getText().toString(), this);
        }
        else
        {
            EditTextDialogFragment.show(getSupportFragmentManager(), getString(R.string.share_edit_message_title), getString(R.string.share_edit_message_text1_label),
                    messageTextView.getText().toString(), null, null, this);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        // Both menu items reuse the click handlers with a null view, and super's return value is
        // returned in every case.
        if(item.getItemId() == R.id.shareButton){
            onShareButtonClick(null);
        } else if(item.getItemId() == R.id.cameraButton){
            onCameraButtonClick(null);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 2011 matches the request made in onCameraButtonClick. On a grant, the same square
        // cropper is opened; on a denial or an empty result array, an alert says the camera is
        // restricted.
        if (requestCode == 2011) {
            // Received results after request
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CropImageOptions cropImageOptions = new CropImageOptions();
                cropImageOptions.initialCropWindowPaddingRatio = 0.f;
                cropImageOptions.guidelines = CropImageView.Guidelines.ON;
                cropImageOptions.aspectRatioX = 1;
                cropImageOptions.aspectRatioY = 1;
                cropImageOptions.fixAspectRatio = true;
                cropImageOptions.validate();
                cropImageOptions.validate();
                Intent intent = new Intent();
                intent.setClass(this, CropImageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", null);
                bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", cropImageOptions);
                intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle);
                startActivityForResult(intent, 203);
            }
            else{
                // Show message to user about denied permissions
                showAlert(R.string.permission_denied_alert_title, R.string.share_camera_restricted_message, "share_camera_restricted");
            }
        }
    }

    // Fills the countdown placeholders from the configured date
    public static String formatCountdown(String text){
        long diffms = 0;
        if (App.getConfig().lastUpdated != null)
        {
            diffms = DateUtils.dateToUnixSeconds(App.getConfig().lastUpdated)*1000;
        }

        // The lastUpdated time in milliseconds is split into days, hours, minutes and seconds. For
        // example, 90061000 ms gives 1 for each of [CDAYS], [CHOURS], [CMIN] and [CSEC]. With no
        // date, or a value of 0 or less, the text is returned unchanged.
        if(diffms > 0) {

            long countdownms = diffms;

            long numdays = countdownms / 86400000L;
            long numhours = (countdownms % 86400000L) / 3600000L;
            long nummin = (countdownms % 3600000L) / 60000L;
            long numsec = (countdownms % 60000L) / 1000L;

            return text.replace("[CDAYS]", String.format("%d", numdays)).replace("[CHOURS]", String.format("%d",
                    numhours)).replace("[CMIN]", String.format("%d", nummin)).replace("[CSEC]", String.format("%d",
                    numsec));
        }

        return text;
    }
}
