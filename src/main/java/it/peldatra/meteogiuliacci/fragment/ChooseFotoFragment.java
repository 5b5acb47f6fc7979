/*
 * Lets the user supply a photo for a chosen place, either from the gallery or from the camera, and
 * forwards it to AddFotoFragment. Both buttons first ask the Home activity for the needed
 * permission, then start an activity for result under their own request code. onActivityResult
 * compresses the returned image with Compressor. A gallery image is handed to a ConfirmImageDialog
 * targeted at this fragment, while a camera shot is stored in file and previewed at once;
 * file(String) does the same for a path set from outside. fotoScelta proceeds only once file holds
 * a path.
 */
package it.peldatra.meteogiuliacci.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import it.peldatra.meteogiuliacci.Home;
import it.peldatra.meteogiuliacci.R;
import it.peldatra.meteogiuliacci.tools.GraphicTools;
import it.peldatra.meteogiuliacci.tools.Ids;
import it.peldatra.meteogiuliacci.tools.image.Compressor;
import it.peldatra.meteogiuliacci.tools.image.ConfirmImageDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.choose_foto_fragment)
public class ChooseFotoFragment extends BaseFragment {

    /**
     * Request codes that tell gallery and camera results apart in onActivityResult.
     */
    private static final int LOAD_IMAGE_GALLERY = 2;
    private static final int TAKE_PHOTO = 3;
    /**
     * Tags passed to Home's permission checks, naming which action asked.
     */
    public static final String CHOOSE_FOTO = "ChoosePhoto";
    public static final String TAKE_FOTO = "TakePhoto";

    /**
     * Path of the compressed image to forward; it stays null until a photo is set, and fotoScelta
     * rejects a null path with a toast.
     */
    private String file = null;
    /**
     * Kept across the camera round trip because the capture writes to this file and
     * onActivityResult needs its path.
     */
    private File photoFile;

    @ViewById(R.id.my_image)
    ImageView myImage;

    @ViewById(R.id.command_container)
    View commandContainer;

    @FragmentArg
    String localitaScelta;

    @FragmentArg
    String codiceLocalitaScelta;

    @Click(R.id.scegli)
    void fotoScelta() {
        if (file == null) {
            Toast.makeText(getActivity(), "Scegli la foto", Toast.LENGTH_LONG).show();
        } else {
            ((Home)getActivity()).setSecondLevelFragment(AddFotoFragment_.builder().file(file).localitaScelta(localitaScelta).codiceLocalitaScelta(codiceLocalitaScelta).build());
        }
    }

    @AfterViews
    public void afterView() {

    }

    @Click
    void back() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Click(R.id.galleria)
    public void choosePhoto() {
        // If the check returns false, no picker is started here.
        if (((Home) getActivity()).checkForPermissionExternalStorage(CHOOSE_FOTO)) {
            Intent chooseFile = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            Intent intent = Intent.createChooser(chooseFile, "Seleziona Immagine");
            startActivityForResult(intent, LOAD_IMAGE_GALLERY);
        }
    }

    @Click(R.id.nuova_foto)
    public void takePhoto() {
        if (((Home) getActivity()).checkForPermissionCamera(TAKE_FOTO)) {
            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            // A null file means the directory or file could not be created, and then no camera is
            // started.
            photoFile = createImageFile();
            Log.d(Ids.LOG_TAG, "PHOTO FILE: " + (photoFile != null ? photoFile.getAbsolutePath() : null));
            if (photoFile != null) {
                // The camera app gets a content URI through FileProvider under this authority,
                // which must match the provider declared for the app, rather than a raw file path.
                Uri uri = FileProvider.getUriForFile(getActivity(),
                        "it.peldatra.meteogiuliacci.fileprovider",
                        photoFile);
                Log.d("POLDO", "PATH: " + photoFile.getAbsolutePath());
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(cameraIntent, TAKE_PHOTO);
            }
        }
    }

    private File createImageFile() {
        File image = null;
        try {
            // Names are JPEG_ followed by a yyyyMMdd_HHmmss stamp and an underscore.
            // createTempFile appends a unique suffix and .jpg, so two shots in the same second
            // still get distinct files.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            File MyStorage = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "METEOGIULIACCI");
            Log.d(Ids.LOG_TAG, "STORAGE EXTERNAL DIR: " + MyStorage);
            Log.d(Ids.LOG_TAG, "STORAGE EXTERNAL DIR EXISTS: " + MyStorage.exists());
            if (!MyStorage.exists()) {
                // A failed mkdirs is only logged; createTempFile then throws IOException and the
                // method returns null.
                boolean test = MyStorage.mkdirs();
                Log.d(Ids.LOG_TAG, "STORAGE EXTERNAL DIR CREATED: " + test);
            }
            image = File.createTempFile(imageFileName, ".jpg", MyStorage);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LOAD_IMAGE_GALLERY) {
            // A cancelled pick or a null result intent is ignored.
            if (null != data && resultCode == Activity.RESULT_OK) {
                Uri picUri = data.getData();
                String originalPath = Compressor.getInstance().getPath(getActivity(), picUri);
                String newPath = Compressor.getInstance().compressImage(getActivity(), originalPath);
                ConfirmImageDialog cid = new ConfirmImageDialog();
                cid.setTargetFragment(this, 0);
                Bundle b = new Bundle();
                b.putString("FILEPATH", newPath);
                cid.setArguments(b);
                // The dialog gets the compressed path under FILEPATH and this fragment as its
                // target; file is not set here.
                cid.show(getFragmentManager(), "");
            }
        } else if (requestCode == TAKE_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                if (photoFile == null) {
                    Toast.makeText(getActivity(), "Impossibile salvare la foto", Toast.LENGTH_LONG).show();
                } else {
                    Log.d(Ids.LOG_TAG, "PHOTO FILE: " + photoFile.getAbsolutePath());
                    file = Compressor.getInstance().compressImage(getActivity(), photoFile.getAbsolutePath());

                    commandContainer.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) myImage.getLayoutParams();
                    // The preview is sized to half the screen in each dimension, for example
                    // 540×960 on a 1080×1920 screen.
                    lp.height = GraphicTools.getScreenHeight(getActivity()) / 2;
                    lp.width = GraphicTools.getScreenWidth(getActivity()) / 2;
                    Log.d(Ids.LOG_TAG, "FILE TAKE PHOTO: " + file);
                    Picasso.with(getActivity()).load("file://" + file).into(myImage);
                }
            }
        }
    }

    /**
     * Public entry for a path chosen elsewhere. It stores the path as the photo to forward, hides
     * the command buttons and shows the same half-screen preview as the camera branch.
     */
    public void file(String file) {
        this.file = file;
        commandContainer.setVisibility(View.GONE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) myImage.getLayoutParams();
        lp.height = GraphicTools.getScreenHeight(getActivity()) / 2;
        lp.width = GraphicTools.getScreenWidth(getActivity()) / 2;
        Log.d(Ids.LOG_TAG, "FILE LOAD IMAGE: " + file);
        Picasso.with(getActivity()).load("file://" + file).into(myImage);
    }
}
