/*
 * Lets the user choose a location and a colour filter for an image whose path comes in as an
 * argument, then saves the filtered image and uploads it. viewInjected fills the autocomplete from
 * the local database, sizes the main preview and calls loadImage to show the file in the preview
 * and in four clickable thumbnails. caricaFoto starts only when both codiceLocalita and file are
 * set. The save callback starts a multipart upload, and that upload's success callback calls
 * callUpdateFoto to link the returned URI to the location code. Progress, error dialogs and
 * leaving the screen are all handled in these network callbacks.
 */
package it.peldatra.meteogiuliacci.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pnikosis.materialishprogress.ProgressWheel;

import it.peldatra.meteogiuliacci.R;
import it.peldatra.meteogiuliacci.adapter.LocalitaArrayAdapterTest;
import it.peldatra.meteogiuliacci.db.DbHelper;
import it.peldatra.meteogiuliacci.retrofit.APIResult;
import it.peldatra.meteogiuliacci.retrofit.Localita;
import it.peldatra.meteogiuliacci.retrofit.ProgressRequestBody;
import it.peldatra.meteogiuliacci.retrofit.UploadFotoResult;
import it.peldatra.meteogiuliacci.retrofit.test.CustomCallBack;
import it.peldatra.meteogiuliacci.tools.Controller;
import it.peldatra.meteogiuliacci.tools.GraphicTools;
import it.peldatra.meteogiuliacci.tools.Ids;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import okhttp3.MultipartBody;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import retrofit2.Call;
import retrofit2.Response;

@EFragment(R.layout.add_foto_fragment)
public class AddFotoFragment extends  BaseFragment {


    /**
     * The text field shows the location name, and picking a suggestion sets codiceLocalita.
     */
    @ViewById(R.id.add_photo_luogo)
    AutoCompleteTextView cercaLocalita;

    @ViewById(R.id.upload_progress)
    ProgressWheel progressView;

    /**
     * The preview whose current filter is what gets saved and uploaded; the four views below are
     * thumbnails whose clicks choose that filter.
     */
    @ViewById(R.id.my_image)
    GPUImageView myImage;

    @ViewById(R.id.original)
    GPUImageView original;

    @ViewById(R.id.invert)
    GPUImageView invert;

    @ViewById(R.id.sepia)
    GPUImageView sepia;

    @ViewById(R.id.gray)
    GPUImageView gray;

    /**
     * Location code sent with the upload; an empty string means none has been chosen, which
     * caricaFoto checks by length.
     */
    private String codiceLocalita = "";

    @FragmentArg
    String localitaScelta;

    @FragmentArg
    String codiceLocalitaScelta;

    /**
     * Path of the image on disk, read by loadImage and used for the saved picture's name.
     */
    @FragmentArg
    String file;

    public static final String CHOOSE_FOTO = "ChoosePhoto";

    public static final String TAKE_FOTO = "TakePhoto";

    /**
     * Copy of the locations given to the adapter, so a clicked position can be mapped back to its
     * code.
     */
    private ArrayList<Localita> locs;

    @Click
    void original()
    {
        // The base GPUImageFilter applies no effect, so this puts the unmodified image back in the
        // preview.
        myImage.setFilter(new GPUImageFilter());
    }

    @Click
    void invert()
    {
        myImage.setFilter(new GPUImageColorInvertFilter());
    }

    @Click
    void sepia()
    {
        myImage.setFilter(new GPUImageSepiaFilter());
    }

    @Click
    void gray()
    {
        myImage.setFilter(new GPUImageGrayscaleFilter());
    }



    /**
     * The steps run in a chain: validate, save the filtered preview, upload the saved copy, then
     * send the metadata; each step starts from the previous one's callback.
     */
    @Click(R.id.image_send)
    void caricaFoto() {
        // Without a codiceLocalitaScelta argument the code stays empty, so the toast asks for one.
        if (codiceLocalita.length() == 0) {
            Toast.makeText(getActivity(), "Scegli località", Toast.LENGTH_LONG).show();
            return;
        }

        if (file == null || file.length() == 0) {
            Toast.makeText(getActivity(), "Scegli file", Toast.LENGTH_LONG).show();
            return;
        }

        // The saved picture keeps the source file's name, e.g. a path ending in IMG_1.jpg gives
        // IMG_1.jpg in the METEOGIULIACCI picture folder.
        final String fileName = new File(file).getName();
        myImage.saveToPictures("METEOGIULIACCI", fileName, new GPUImageView.OnPictureSavedListener() {


            @Override
            public void onPictureSaved(Uri uri) {


                // The upload reads the saved filtered copy, not the original file, resolving its
                // media content URI to a filesystem path.
                File file = new File(getRealPathFromURI(getActivity(),uri));

                ProgressRequestBody progBody = new ProgressRequestBody(file, new ProgressRequestBody.UploadCallbacks() {
                    @Override
                    public void onProgressUpdate(int percentage) {
                        Log.d(Ids.LOG_TAG, "PROGRESS: " + percentage);
                        progressView.setVisibility(View.VISIBLE);
                        // The 0 to 100 percentage is scaled to the wheel's 0 to 1 fraction, e.g.
                        // 45 becomes 0.45.
                        progressView.setProgress(percentage / 100f);
                    }

                    @Override
                    public void onError() {
                        Log.d(Ids.LOG_TAG, "PROGRESS ERROR");
                        progressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFinish() {
                        Log.d(Ids.LOG_TAG, "PROGRESS FINISH");
                        progressView.setVisibility(View.GONE);
                    }

                });

                // The file is sent in a multipart part named "picture"; progBody reports progress
                // while the body is written.
                MultipartBody.Part body = MultipartBody.Part.createFormData("picture", file.getName(), progBody);

                Call<APIResult<UploadFotoResult>> upload = Controller.getInstance().getMeteoGiuliacciService().upload(body);

                upload.enqueue(new CustomCallBack<UploadFotoResult>() {
                    @Override
                    public void onResponseOK(Response<APIResult<UploadFotoResult>> response) {
                        // The server's URI for the stored image is paired with the chosen location
                        // in a second request; codiceLocalita is read when the response arrives.
                        callUpdateFoto(response.body().getData().getUri(), codiceLocalita);
                    }

                    @Override
                    public void onResponseError(String message) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(message);
                        builder.setPositiveButton(android.R.string.yes, null);
                        builder.setCancelable(false);
                        builder.create().show();
                    }

                    @Override
                    public void onNetError() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(getString(R.string.net_error));
                        builder.setPositiveButton(android.R.string.yes, null);
                        builder.setCancelable(false);
                        builder.create().show();
                    }
                });
            }
        });


    }


    /**
     * Queries the content resolver for the MediaStore DATA column of the row behind the URI and
     * returns it as a path; the finally block closes the cursor even when the lookup throws.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }




    /**
     * The image URI and location code go in the "Uri" and "Loc" map entries. On success two
     * back-stack entries are popped; on a server error, confirming the dialog finishes the whole
     * activity, while a network error only shows a message.
     */
    private void callUpdateFoto(String uri, String codiceLocalita) {

        HashMap<String,String> map = new HashMap<String, String>();
        map.put("Uri",uri);
        map.put("Loc", codiceLocalita);

        Call<APIResult<Void>> apiResultCall = Controller.getInstance().getMeteoGiuliacciService().fotoMetadata(map);
        apiResultCall.enqueue(new CustomCallBack<Void>() {
            @Override
            public void onResponseOK(Response<APIResult<Void>> response) {
                Toast.makeText(getActivity(), "FOTO CARICATA CORRETTAMENTE", android.widget.Toast.LENGTH_LONG).show();
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().popBackStack();
            }

            @Override
            public void onResponseError(String message) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            }

            @Override
            public void onNetError() {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.net_error));
                builder.setPositiveButton(android.R.string.yes, null);
                builder.setCancelable(false);
                builder.create().show();

            }
        });
    }

    @Click
    void back()
    {
        getActivity().getSupportFragmentManager().popBackStack();
    }


    /**
     * Runs after the views are bound; a location passed as an argument fills the field and
     * preselects its code.
     */
    @AfterViews
    void viewInjected() {

        cercaLocalita.setText(localitaScelta);
        if (codiceLocalitaScelta != null)
            codiceLocalita = codiceLocalitaScelta;

        // The wheel stays hidden until the upload reports progress.
        progressView.setVisibility(View.GONE);

        // consuma il tasto invio per non chiudere il campo di ricerca
        cercaLocalita.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    return true;
                }
                return false;
            }
        });

        // Every row of the comuni table is loaded synchronously here.
        LinkedList<Localita> localitas = DbHelper.getInstance(getActivity()).queryLocalita();
        locs = new ArrayList<Localita>(localitas.size());
        for(Localita loc : localitas){
            locs.add(loc);
        }
         LocalitaArrayAdapterTest localitaAdapter = new LocalitaArrayAdapterTest(
                getActivity(), R.layout.item_localita_text, locs);

        cercaLocalita.setAdapter(localitaAdapter);

        cercaLocalita.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes locs to recover the chosen location's code.
                codiceLocalita = locs.get(position).getCodice();

            }
        });

        // White background, with the preview made square at half the screen width, e.g. 1080 px
        // wide gives 540 by 540, centred.
        myImage.setBackgroundColor(1.0f, 1.0f, 1.0f);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) myImage.getLayoutParams();
        layoutParams.width = GraphicTools.getScreenWidth(getActivity()) / 2;
        layoutParams.height = GraphicTools.getScreenWidth(getActivity()) / 2;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);


        // Called last so the image loads into a preview that already has its size.
        loadImage();

    }


    /**
     * Loads the same file into all five views: three thumbnails get their fixed filters, the
     * original gets none, and requestRender refreshes the main preview.
     */
    public void loadImage() {

        Log.d(Ids.LOG_TAG, "FILE LOAD IMAGE: "+file);
        myImage.setImage(Uri.fromFile(new File(file)));
        sepia.setImage(Uri.fromFile(new File(file)));
        sepia.setFilter(new GPUImageSepiaFilter());
        original.setImage(Uri.fromFile(new File(file)));

        invert.setImage(Uri.fromFile(new File(file)));
        invert.setFilter(new GPUImageColorInvertFilter());

        gray.setImage(Uri.fromFile(new File(file)));
        gray.setFilter(new GPUImageGrayscaleFilter());
        myImage.requestRender();
    }
}
