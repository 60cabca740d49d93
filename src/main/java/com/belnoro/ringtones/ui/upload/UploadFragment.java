/*
 * Collects a picked file, a title, a category, tags and the mature flag, and posts them with the
 * file's bytes to the server. Picking a file sets file and mediaType together and clears the
 * category when the kind of file changes. chooseCategory fetches the categories of that kind and
 * stores the chosen id in category. upload checks file, name and category in that order, reads the
 * whole file into memory, sends it and moves to the user's page on success; each callback checks
 * that the fragment is still attached before it shows a toast, a dialog or a new screen.
 */
package com.belnoro.ringtones.ui.upload;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.belnoro.ringtones.R;
import com.belnoro.ringtones.data.StateData;
import com.belnoro.ringtones.network.CategoryModel;
import com.belnoro.ringtones.network.RetrofitBuilder;
import com.belnoro.ringtones.utils.BaseFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Upload of the signed-in user's own sound or wallpaper: pick the file, give it a name, a category
 * and tags. The file goes to the server as the body of sets/uploadmedia.php, and the user's page
 * then lists it.
 */
public class UploadFragment extends BaseFragment {

    /**
     * Request codes that tell which picker answered, and so whether the file is a sound or a
     * wallpaper.
     */
    private static final int PICK_SOUND = 41;
    private static final int PICK_IMAGE = 42;

    private Button chooseFile;
    private Button chooseCategory;
    private EditText title;
    private EditText tags;
    private CheckBox mature;
    private View uploading;
    private StateData stateData;

    /**
     * null until a pick succeeds; each later pick replaces it.
     */
    private Uri file;
    /** "a" for a sound, "i" for a wallpaper, as the server's media types */
    private String mediaType;
    /**
     * The chosen category's idcat; it is null until one is picked, and again after the kind of
     * file changes.
     */
    private String category;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upload, container, false);
        stateData = new StateData(getContext());

        chooseFile = view.findViewById(R.id.choose_file);
        chooseCategory = view.findViewById(R.id.choose_category_button);
        title = view.findViewById(R.id.editTextTitle);
        tags = view.findViewById(R.id.editTextTags);
        mature = view.findViewById(R.id.checkBox);
        uploading = view.findViewById(R.id.uploading);

        view.findViewById(R.id.close_upload_fragment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        chooseFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick("audio/*", PICK_SOUND);
            }
        });
        view.findViewById(R.id.add_image_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick("image/*", PICK_IMAGE);
            }
        });
        chooseCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseCategory();
            }
        });
        view.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });

        // The search bar belongs to the activity's toolbar and is hidden for this screen.
        getActivity().findViewById(R.id.search_bar).setVisibility(View.GONE);
        hideUploadButton();
        lockDrawer();
        return view;
    }

    private void pick(String type, int requestCode) {
        // GET_CONTENT with a MIME filter returns a content Uri, which onActivityResult keeps.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or an answer to another request, leaves the earlier file and kind as
        // they were.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null
                && (requestCode == PICK_SOUND || requestCode == PICK_IMAGE)) {
            file = data.getData();
            // For example, an image picked after a sound gives "i" against "a", so the category
            // chosen for the sound is dropped.
            String type = requestCode == PICK_IMAGE ? "i" : "a";
            // Categories are of sounds or of wallpapers, so a new kind of file needs a new one.
            if (!type.equals(mediaType)) {
                category = null;
                chooseCategory.setText(R.string.choose_category);
            }
            mediaType = type;
            // The button shows the Uri's last path segment as the name of the picked file.
            chooseFile.setText(file.getLastPathSegment());
        }
    }

    /** The server's categories of the picked file's kind, but "All" (id 0), in a list to choose from. */
    private void chooseCategory() {
        // file and mediaType are always set together, so once file is set, mediaType is set too.
        if (file == null) {
            Toast.makeText(getActivity(), R.string.not_picked_audio, Toast.LENGTH_SHORT).show();
            return;
        }
        final boolean image = mediaType.equals("i");
        Call<List<CategoryModel>> call = image
                ? RetrofitBuilder.getInstance().getApi().getImageCategories()
                : RetrofitBuilder.getInstance().getApi().getAudioCategories();
        call.enqueue(new Callback<List<CategoryModel>>() {
            @Override
            public void onResponse(Call<List<CategoryModel>> call, Response<List<CategoryModel>> response) {
                // With no body (an error status) or a detached fragment, no dialog is shown.
                if (response.body() == null || getActivity() == null) {
                    return;
                }
                final List<CategoryModel> categories = new ArrayList<>();
                List<String> names = new ArrayList<>();
                for (CategoryModel item : response.body()) {
                    if (!item.getIdcat().equals("0")) {
                        categories.add(item);
                        // Wallpaper categories are named by cati, and sound categories by cata.
                        names.add(image ? item.getCati() : item.getCata());
                    }
                }
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.choose_category)
                        .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // categories and names were filled in step, so which picks the
                                // same entry in both.
                                category = categories.get(which).getIdcat();
                                chooseCategory.setText(names.get(which));
                            }
                        })
                        .show();
            }

            @Override
            public void onFailure(Call<List<CategoryModel>> call, Throwable t) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void upload() {
        String name = title.getText().toString().trim();
        // The checks run in this order and stop at the first one that fails, with its own toast.
        if (file == null) {
            Toast.makeText(getActivity(), R.string.not_picked_audio, Toast.LENGTH_SHORT).show();
            return;
        }
        if (name.isEmpty()) {
            Toast.makeText(getActivity(), R.string.please_add_name, Toast.LENGTH_SHORT).show();
            return;
        }
        if (category == null) {
            Toast.makeText(getActivity(), R.string.choose_an_category, Toast.LENGTH_SHORT).show();
            return;
        }
        byte[] bytes;
        // The whole file goes into memory in 8 KB reads; a null stream or a provider error also
        // lands in the catch, as a RuntimeException.
        try (InputStream in = getContext().getContentResolver().openInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            bytes = out.toByteArray();
        } catch (IOException | RuntimeException e) {
            Toast.makeText(getActivity(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            return;
        }
        // The resolver's MIME type is used, or octet-stream when the resolver has none.
        String type = getContext().getContentResolver().getType(file);
        RequestBody body = RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), bytes);

        uploading.setVisibility(View.VISIBLE);
        RetrofitBuilder.getInstance()
                .getApi()
                .addRecord(name, mediaType, stateData.getUserId(), category, tags.getText().toString().trim(),
                        String.valueOf(bytes.length), length(), mature.isChecked() ? "y" : "n", body)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // The indicator is hidden before the attach check, so it goes away even if
                        // the fragment has left.
                        uploading.setVisibility(View.GONE);
                        if (getActivity() == null) {
                            return;
                        }
                        if (response.isSuccessful()) {
                            Toast.makeText(getActivity(), R.string.your_content_will_be_available_shortly, Toast.LENGTH_SHORT).show();
                            getNavControler(getActivity()).navigate(R.id.action_nav_user_information);
                        } else {
                            Toast.makeText(getActivity(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        uploading.setVisibility(View.GONE);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /** A sound's length in milliseconds, "0" for a wallpaper or where the platform can't read it */
    private String length() {
        // Only sounds ("a") have a length.
        if (!mediaType.equals("a")) {
            return "0";
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A Uri that the retriever can't open throws, which gives "0".
            retriever.setDataSource(getContext(), file);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration key also gives "0".
            return duration != null ? duration : "0";
        } catch (RuntimeException e) {
            return "0";
        } finally {
            // release can itself throw; that is ignored so it doesn't replace the value already
            // returned.
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }
}
