/*
 * Shows and edits the diary entry for one day. The entry holds ten symptom choices, kept as list
 * positions, plus three free-text fields and picture thumbnails. The entry to show is found by the
 * date in saved state, by an id passed in the intent, or else by today's date, and is read through
 * the content provider into fields that updateView draws onto the buttons. Each dialog choice only
 * changes a field. saveDiaryEntry writes the fields on pause, before the date is switched and
 * before the camera opens. diaryId is shared by all these paths: 0 means no stored row yet, and
 * pictures can only be attached once it is positive.
 */
package at.selroria.urtikaria.activities.diary;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.db.contracts.DiaryContract;
import at.selroria.urtikaria.db.provider.UrticariaProvider;
import at.selroria.urtikaria.helper.DateHelper;
import at.selroria.urtikaria.helper.MediaHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DiaryActivity extends AppCompatActivity {

    private static final String TAG = DiaryActivity.class.getSimpleName();

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult acts only when it gets
     * this same value back.
     */
    private final static int REQUEST_CAMERA_PERMISSION = 1;

    /**
     * Intent extra key for the row id, read in onCreate and also sent to PictureActivity so it
     * knows which entry its pictures belong to.
     */
    public final static String DIARY_ID = "diaryId";
    /**
     * Bundle key under which onSaveInstanceState stores the entry's date as epoch milliseconds.
     */
    public final static String DIARY_DATE = "date";

    /**
     * Id of the stored row being edited; 0 means no row exists yet, so the next save inserts
     * instead of updates.
     */
    private long diaryId = 0;
    /**
     * Day of the entry; a new row is stored under this date, and lookups by date compare its
     * formatted form with the "date" column.
     */
    private Date date = new Date();

    /**
     * Each choice field holds the position picked in its dialog list, and the same number is saved
     * to the database; -1 means nothing picked and leaves the button blank.
     */
    private int whealsAmount = -1;
    private int whealsSize = -1;
    private int whealsDuration = -1;

    private int flushAmount = -1;
    private int flushSize = -1;
    private int flushDuration = -1;

    private int swelling = -1;

    private int pruritusDuration = -1;
    private int pruritusIntensity = -1;


    private int severity = -1;

    private ImageView btnCamera;
    private LinearLayout thumbnailHolder;

    private Button editDate;

    private Button editWhealsAmount;
    private Button editWhealsSize;
    private Button editWhealsDuration;

    private Button editFlushAmount;
    private Button editFlushSize;
    private Button editFlushDuration;

    private Button editSwelling;

    private Button editPruritusDuration;
    private Button editPruritusIntensity;

    private Button editSeverity;
    private EditText editMedicine;
    private EditText editRegularMedicine;
    private EditText editFood;

    private View helpMedicine;
    private View helpFood;
    private View helpRegularMedicine;

    /**
     * Ids of the pictures stored for the current entry, in the order the picture query returns
     * them; it is rebuilt by each picture load and cleared by resetEntry.
     */
    private ArrayList<Long> pictureIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, or the lookups find nothing.
        setContentView(R.layout.activity_diary);

        getSupportActionBar().setTitle(R.string.title_diary);

        // The up arrow this enables arrives as android.R.id.home in onOptionsItemSelected, which
        // closes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // camera
        btnCamera = (ImageView) findViewById(R.id.camera);
        thumbnailHolder = (LinearLayout) findViewById(R.id.thumbnails);

        // edit
        editDate = (Button) findViewById(R.id.date);

        editWhealsAmount = (Button) findViewById(R.id.wheals_amount);
        editWhealsSize = (Button) findViewById(R.id.wheals_size);
        editWhealsDuration = (Button) findViewById(R.id.wheals_duration);

        editFlushAmount = (Button) findViewById(R.id.flush_amount);
        editFlushSize = (Button) findViewById(R.id.flush_size);
        editFlushDuration = (Button) findViewById(R.id.flush_duration);

        editSwelling = (Button) findViewById(R.id.swelling);

        editPruritusDuration = (Button) findViewById(R.id.pruritus_duration);
        editPruritusIntensity = (Button) findViewById(R.id.pruritus_intensity);

        editSeverity = (Button) findViewById(R.id.severity);

        editMedicine = (EditText) findViewById(R.id.medicine);
        editRegularMedicine = (EditText) findViewById(R.id.regular_medicine);

        editFood = (EditText) findViewById(R.id.food);

        // help
        helpMedicine = findViewById(R.id.help_medicine);
        helpFood = findViewById(R.id.help_food);
        helpRegularMedicine = findViewById(R.id.help_regular_medicine);

        // load data
        if (savedInstanceState != null) {
            Log.i(TAG, "Restore savedInstanceState");

            date = new Date(savedInstanceState.getLong(DIARY_DATE));

            loadDiaryEntryByDate(date);
        } else {
            // With no extra the default 0 is returned, which falls through to today's entry.
            diaryId = getIntent().getLongExtra(DIARY_ID, 0);

            if (diaryId > 0) {
                Log.i(TAG, "Load entry by id");
                loadDiaryEntryById(diaryId);
            } else {
                Log.i(TAG, "Load entry from today");
                // The time of day is cleared so that repeated opens on the same day format to the
                // same date and find the same row.
                date = DateHelper.resetTime(new Date());
                loadDiaryEntryByDate(date);
            }

        }

        // set event listener
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving with force inserts a row even when nothing is filled in, because the
                // picture screen needs a row id to attach pictures to.
                saveDiaryEntry(true);

                // diaryId can still be 0 here if the insert returned a URI whose last segment is
                // not a number, so the camera is not opened without a row.
                if(diaryId > 0) {
                    showCameraWithPermissions();
                } else {
                    Log.e(TAG, "diaryId is null");
                }
            }
        });

        editDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current day is written out first, because picking a date replaces every
                // field with the other day's data.
                saveDiaryEntry();

                // The calendar starts from the current entry's date, so the picker opens on that
                // day and keeps its time of day when only year, month and day are replaced.
                final Calendar cal = GregorianCalendar.getInstance();
                cal.setTime(date);

                DatePickerDialog datePicker = new DatePickerDialog(DiaryActivity.this, R.style.Theme_Urticaria_AlertDialog,  new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        cal.set(Calendar.YEAR, year);
                        // DatePicker months count from 0, the same as Calendar.MONTH, so the value
                        // is used without adjustment.
                        cal.set(Calendar.MONTH, monthOfYear);
                        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        date = cal.getTime();
                        // The old id is dropped before loading, so that if the lookup throws and
                        // is only logged, later saves cannot update the previous day's row.
                        diaryId = 0;

                        loadDiaryEntryByDate(date);
                        // Uses whatever id the date lookup left: the found row's id, or 0 when
                        // that day has no entry.
                        loadDiaryPictures(diaryId);
                        editDate.setText(DateHelper.formatForDiaryDate(date));
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

                datePicker.show();
            }
        });

        editWhealsAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Show wheals amount dialog");
                AlertDialog.Builder builder = new AlertDialog.Builder(DiaryActivity.this, R.style.Theme_Urticaria_AlertDialog);
                builder.setTitle(R.string.label_diary_wheals_amount_title);
                builder.setItems(R.array.label_diary_amount, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       // The stored value is the tapped position in the label_diary_amount list;
                       // the button shows the entry at the same position in the shorter list.
                       whealsAmount = which;
                       editWhealsAmount.setText(getResources().getStringArray(R.array.label_diary_amount_short)[which]);

                       // Picking the first option clears size and duration to -1, so values chosen
                       // earlier are not saved along with it.
                       if(whealsAmount == 0) {
                           whealsSize = -1;
                           whealsDuration = -1;

                           editWhealsSize.setText("");
                           editWhealsDuration.setText("");
                       }

                       // INVISIBLE hides the size and duration buttons but keeps their space, so
                       // the layout does not shift; disabling them also blocks taps while hidden.
                       if(whealsAmount > 0) {
                           editWhealsSize.setVisibility(View.VISIBLE);
                           editWhealsDuration.setVisibility(View.VISIBLE);
                       } else {
                           editWhealsSize.setVisibility(View.INVISIBLE);
                           editWhealsDuration.setVisibility(View.INVISIBLE);
                       }

                       editWhealsSize.setEnabled(whealsAmount > 0);
                       editWhealsDuration.setEnabled(whealsAmount > 0);
                   }
                });
                builder.create().show();
            }
        });

        editWhealsSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Show wheals size dialog");
                AlertDialog.Builder builder = new AlertDialog.Builder(DiaryActivity.this, R.style.Theme_Urticaria_AlertDialog);
                builder.setTitle(R.string.label_diary_wheals_size_title);
                builder.setItems(R.array.label_diary_size, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                        // Size and duration are only reachable while the amount is above the first
                        // option, because the amount handler and updateView disable these buttons
                        // otherwise.
                        whealsSize = which;
                        editWhealsSize.setText(getResources().getStringArray(R.array.label_diary_size_short)[which]);
                   }
                });
                builder.create().show();
            }
        });

        editWhealsDuration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Show wheals duration dialog");
                AlertDialog.Builder builder = new AlertDialog.Builder(DiaryActivity.this, R.style.Theme_Urticaria_AlertDialog);
                builder.setTitle(R.string.label_diary_wheals_duration_title);
                builder.setItems(R.array.label_diary_duration, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        whealsDuration = which;
                        editWhealsDuration.setText(getResources().getStringArray(R.array.label_diary_duration_short)[which]);
                    }
                });
                builder.create().show();
            }
        });

        editFlushAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Show flush amount dialog");
                AlertDialog.Builder builder = new AlertDialog.Builder(DiaryActivity.this, R.style.Theme_Urticaria_AlertDialog);
                builder.setTitle(R.string.label_diary_flush_amount_title);
                builder.setItems(R.array.label_diary_amount, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        flushAmount = which;
                        editFlushAmount.setText(getResources().getStringArray(R.array.label_diary_amount_short)[which]);

                        // Same rule as for wheals: choosing the first amount option resets flush
                        // size and duration to -1 and blanks their buttons.
                        if(flushAmount == 0) {
                            flushSize = -1;
                            flushDuration = -1;

                            editFlushSize.setText("");
                            editFlushDuration.setText("");
                        }

                        if(flushAmount > 0) {
                            editFlushSize.setVisibility(View.VISIBLE);
                            editFlushDuration.setVisibility(View.VISIBLE);
                        } else {
                            editFlushSize.setVisibility(View.INVISIBLE);
                            editFlushDuration.setVisibility(View.INVISIBLE);
                        }

                        editFlushSize.setEnabled(flushAmount > 0);
                        editFlushDuration.setEnabled(flushAmount > 0);
                    }
                });
                builder.create().show();
            }
        });

        editFlushSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Show flush size dialog");
                AlertDialog.Builder builder = new AlertDialog.Builder(DiaryActivity.this, R.style.Theme_Urticaria_AlertDialog);
                builder.setTitle(R.string.label_diary_flush_size_title);
                builder.setItems(R.array.label_diary_size, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        flushSize = which;
                        editFlushSize.setText(getResources().getStringArray(R.array.label_diary_size_short)[which]);
                    }
                });
                builder.create().show();
            }
        });

        editFlushDuration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Show flush duration dialog");
                AlertDialog.Builder builder = new AlertDialog.Builder(DiaryActivity.this, R.style.Theme_Urticaria_AlertDialog);
                builder.setTitle(R.string.label_diary_flush_duration_title);
                builder.setItems(R.array.label_diary_duration, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        flushDuration = which;
                        editFlushDuration.setText(getResources().getStringArray(R.array.label_diary_duration_short)[which]);
                    }
                });
                builder.create().show();
            }
        });

        editSwelling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Show swelling dialog");
                AlertDialog.Builder builder = new AlertDialog.Builder(DiaryActivity.this, R.style.Theme_Urticaria_AlertDialog);
                builder.setTitle(R.string.label_diary_swelling_hint);
                builder.setItems(R.array.label_diary_swelling, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        swelling = which;
                        // Unlike most fields, swelling shows the same full label on the button
                        // that the dialog listed, since no short array is used.
                        editSwelling.setText(getResources().getStringArray(R.array.label_diary_swelling)[which]);
                    }
                });
                builder.create().show();
            }
        });

        editPruritusDuration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Show pruritus duration dialog");
                AlertDialog.Builder builder = new AlertDialog.Builder(DiaryActivity.this, R.style.Theme_Urticaria_AlertDialog);
                builder.setTitle(R.string.label_diary_pruritus_duration_title);
                builder.setItems(R.array.label_diary_pruritus_duration, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pruritusDuration = which;
                        editPruritusDuration.setText(getResources().getStringArray(R.array.label_diary_pruritus_duration_short)[which]);
                    }
                });
                builder.create().show();
            }
        });

        editPruritusIntensity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Show pruritus intensity dialog");
                AlertDialog.Builder builder = new AlertDialog.Builder(DiaryActivity.this, R.style.Theme_Urticaria_AlertDialog);
                builder.setTitle(R.string.label_diary_pruritus_intensity_title);
                builder.setItems(R.array.label_diary_pruritus_intensity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pruritusIntensity = which;
                        editPruritusIntensity.setText(getResources().getStringArray(R.array.label_diary_pruritus_intensity_short)[which]);
                    }
                });
                builder.create().show();
            }
        });


        editSeverity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Show severity dialog");
                AlertDialog.Builder builder = new AlertDialog.Builder(DiaryActivity.this, R.style.Theme_Urticaria_AlertDialog);
                builder.setTitle(R.string.label_diary_severity_hint);
                builder.setItems(R.array.label_diary_severity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        severity = which;
                        // Like swelling, severity uses one array both for the dialog items and for
                        // the button text.
                        editSeverity.setText(getResources().getStringArray(R.array.label_diary_severity)[which]);
                    }
                });
                builder.create().show();
            }
        });

        helpMedicine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DiaryActivity.this, R.style.Theme_Urticaria_AlertDialog);
                builder.setTitle(R.string.label_diary_medicine_help_title);
                builder.setMessage(R.string.label_diary_medicine_help_text);
                builder.setPositiveButton(R.string.label_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The help dialogs only show text; closing them changes no entry data.
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        helpRegularMedicine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DiaryActivity.this, R.style.Theme_Urticaria_AlertDialog);
                builder.setTitle(R.string.label_diary_regular_medicine_help_title);
                builder.setMessage(R.string.label_diary_regular_medicine_help_text);
                builder.setPositiveButton(R.string.label_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        helpFood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DiaryActivity.this, R.style.Theme_Urticaria_AlertDialog);
                builder.setTitle(R.string.label_diary_food_help_title);
                builder.setMessage(R.string.label_diary_food_help_text);
                builder.setPositiveButton(R.string.label_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * Opens the picture screen at once if camera permission is granted; otherwise it asks for it,
     * and the answer is handled in onRequestPermissionsResult.
     */
    private void showCameraWithPermissions() {
        // Camera permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // When a rationale should be shown, a toast tells why before the permission is
            // requested again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                showNoCameraToast();
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSION);
        } else {
            showCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION: {
                // Only one permission is requested, so the first result decides; an empty result
                // array is treated as a refusal and shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showCamera();
                } else {
                    showNoCameraToast();
                }
                return;
            }

        }
    }

    private void showNoCameraToast() {
        Toast.makeText(this, R.string.error_no_camera_permission, Toast.LENGTH_SHORT).show();
    }

    /**
     * PictureActivity gets the current row id; callers check beforehand that diaryId is positive.
     */
    private void showCamera() {
        Intent i = new Intent(this, PictureActivity.class);
        i.putExtra(DiaryActivity.DIARY_ID, diaryId);
        startActivity(i);
    }


    /**
     * Clears every choice to -1, empties the text fields and drops all thumbnails, but keeps date
     * and diaryId, so the screen shows a blank entry for the chosen day.
     */
    private void resetEntry() {
        whealsAmount = -1;
        whealsSize = -1;
        whealsDuration = -1;

        flushAmount = -1;
        flushSize = -1;
        flushDuration = -1;

        swelling = -1;

        pruritusDuration = -1;
        pruritusIntensity = -1;

        severity = -1;

        editMedicine.setText("");
        editRegularMedicine.setText("");
        editFood.setText("");

        pictureIds.clear();
        // Removes every child except the last one; thumbnails are always inserted at index 0, so
        // the final child stays in place across reloads.
        thumbnailHolder.removeViews(0, thumbnailHolder.getChildCount() - 1);

        updateView();
    }

    /**
     * Loads one thumbnail bitmap and inserts it at the front of the holder, with a click that
     * opens that picture in PictureActivity for this entry.
     */
    private void addThumbnail(LayoutInflater inflater, final Long pictureId) {
        Bitmap bitmap = MediaHelper.loadThumbnail(this, pictureId);
        if(bitmap != null) {
            ImageView thumbnail = (ImageView) inflater.inflate(R.layout.list_item_thumbnail, thumbnailHolder, false);
            thumbnail.setImageBitmap(bitmap);

            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(DiaryActivity.this, PictureActivity.class);
                    // diaryId is read when the thumbnail is tapped, not when it is created, so the
                    // current field value is what gets sent.
                    i.putExtra(DiaryActivity.DIARY_ID, diaryId);
                    i.putExtra(PictureActivity.PICTURE_ID, pictureId);
                    startActivity(i);
                }
            });

            thumbnailHolder.addView(thumbnail, 0);
        } else {
            // A picture whose bitmap cannot be loaded is only logged and gets no view, although
            // its id stays in pictureIds.
            Log.e(TAG, "Image with id " + pictureId +  " not found");
        }
    }

    /**
     * Rebuilds the thumbnail row from pictureIds. Because each view goes to index 0, the list
     * order is reversed on screen: ids [A, B, C] end up as C, B, A, followed by the kept last
     * child.
     */
    private void updateThumbnails() {
        LayoutInflater inflater = LayoutInflater.from(this);

        thumbnailHolder.removeViews(0, thumbnailHolder.getChildCount() - 1);

        for(Long pictureId : pictureIds) {
            addThumbnail(inflater, pictureId);
        }
    }

    /**
     * Draws the date and the ten choice fields onto their buttons; the text fields are not touched
     * here, because loadDiaryEntry and resetEntry set them directly.
     */
    private void updateView() {
        // diary data
        editDate.setText(DateHelper.formatForDiaryDate(date));

        if(whealsAmount != -1) {
            // The stored number indexes the label array directly; a value beyond its length throws
            // here, and when called from loadDiaryEntry that is caught and only logged.
            editWhealsAmount.setText(getResources().getStringArray(R.array.label_diary_amount_short)[whealsAmount]);
        } else {
            editWhealsAmount.setText("");
        }

        // Wheals size and duration are shown and enabled only for an amount above the first
        // option, the same rule the amount dialog applies.
        if(whealsAmount > 0) {
            editWhealsSize.setVisibility(View.VISIBLE);
            editWhealsDuration.setVisibility(View.VISIBLE);
        } else {
            editWhealsSize.setVisibility(View.INVISIBLE);
            editWhealsDuration.setVisibility(View.INVISIBLE);
        }

        editWhealsSize.setEnabled(whealsAmount > 0);
        editWhealsDuration.setEnabled(whealsAmount > 0);

        if(whealsSize != -1) {
            editWhealsSize.setText(getResources().getStringArray(R.array.label_diary_size_short)[whealsSize]);
        } else {
            editWhealsSize.setText("");
        }

        if(whealsDuration != -1) {
            editWhealsDuration.setText(getResources().getStringArray(R.array.label_diary_duration_short)[whealsDuration]);
        } else {
            editWhealsDuration.setText("");
        }

        if(flushAmount != -1) {
            editFlushAmount.setText(getResources().getStringArray(R.array.label_diary_amount_short)[flushAmount]);
        } else {
            editFlushAmount.setText("");
        }

        // Flush size and duration follow the same visibility rule as wheals, based on flushAmount.
        if(flushAmount > 0) {
            editFlushSize.setVisibility(View.VISIBLE);
            editFlushDuration.setVisibility(View.VISIBLE);
        } else {
            editFlushSize.setVisibility(View.INVISIBLE);
            editFlushDuration.setVisibility(View.INVISIBLE);
        }

        editFlushSize.setEnabled(flushAmount > 0);
        editFlushDuration.setEnabled(flushAmount > 0);

        if(flushSize != -1) {
            editFlushSize.setText(getResources().getStringArray(R.array.label_diary_size_short)[flushSize]);
        } else {
            editFlushSize.setText("");
        }

        if(flushDuration != -1) {
            editFlushDuration.setText(getResources().getStringArray(R.array.label_diary_duration_short)[flushDuration]);
        } else {
            editFlushDuration.setText("");
        }

        if (swelling != -1) {
            editSwelling.setText(getResources().getStringArray(R.array.label_diary_swelling)[swelling]);
        } else {
            editSwelling.setText("");
        }

        if (pruritusDuration != -1) {
            editPruritusDuration.setText(getResources().getStringArray(R.array.label_diary_pruritus_duration_short)[pruritusDuration]);
        } else {
            editPruritusDuration.setText("");
        }

        if (pruritusIntensity != -1) {
            editPruritusIntensity.setText(getResources().getStringArray(R.array.label_diary_pruritus_intensity_short)[pruritusIntensity]);
        } else {
            editPruritusIntensity.setText("");
        }

        if (severity != -1) {
            editSeverity.setText(getResources().getStringArray(R.array.label_diary_severity)[severity]);
        } else {
            editSeverity.setText("");
        }
    }

    @Override
    protected void onResume() {
        // Runs on first start and again after returning from PictureActivity, so pictures taken
        // there appear when the entry already has a row.
        super.onResume();

        if(diaryId > 0) {
            loadDiaryPictures(diaryId);
        }
    }

    @Override
    protected void onPause() {
        // Called before super.onPause, so leaving the screen by any route, including up or back,
        // writes the current fields first.
        saveDiaryEntry();
        super.onPause();
    }

    private void loadDiaryEntryById(long diaryId) {
        // The row id is added as the last URI path segment, so the provider returns at most that
        // one row.
        Cursor c = getContentResolver().query(Uri.withAppendedPath(UrticariaProvider.URI_DIARY, Long.toString(diaryId)),
                DiaryContract.PROJECTION, null, null, null);

        loadDiaryEntry(c);
    }

    private void loadDiaryEntryByDate(Date date) {
        // Matches rows whose "date" column equals the formatted date string exactly; a stored time
        // of day that formats differently would not match.
        Cursor c = getContentResolver().query(UrticariaProvider.URI_DIARY,
                DiaryContract.PROJECTION, "date == ?", new String[] {DateHelper.formatForUtcDB(date)}, null);

        loadDiaryEntry(c);
    }

    private void loadDiaryPictures(long diaryId) {
        // Pictures come newest first by _modified; updateThumbnails then reverses this order on
        // screen.
        Cursor c = getContentResolver().query(UrticariaProvider.URI_DIARY_PICTURES,
                null, "_diary_id == ?", new String[] {Long.toString(diaryId)}, "_modified DESC");

        if(c != null) {
            try {
                // The list is cleared only after a cursor was returned, so a null cursor leaves
                // the previous ids and thumbnails as they were.
                pictureIds.clear();

                while(c.moveToNext()) {
                    long pictureId = c.getLong(c.getColumnIndex("_id"));
                    pictureIds.add(pictureId);
                }

                updateThumbnails();
            } finally {
                if(c != null) { c.close(); }
            }
        }
    }

    /**
     * Copies the first row of the cursor into the fields and text boxes and redraws, or resets to
     * a blank entry with id 0 when there is no row. Any exception while reading is only logged,
     * which can leave the fields partly updated. The cursor is closed in every case, so callers
     * must not use it afterwards.
     */
    private void loadDiaryEntry(Cursor c) {
        try {
            if(c != null && c.moveToFirst()) {
                diaryId = c.getLong(c.getColumnIndex("_id"));
                // The stored date replaces the one used for the lookup, so an entry opened by id
                // shows and keeps its own day.
                date = DateHelper.parseUtcFromDB(c, "date");

                whealsAmount = c.getInt(c.getColumnIndex("wheals_amount"));
                whealsSize = c.getInt(c.getColumnIndex("wheals_size"));
                whealsDuration = c.getInt(c.getColumnIndex("wheals_duration"));

                flushAmount = c.getInt(c.getColumnIndex("flush_amount"));
                flushSize = c.getInt(c.getColumnIndex("flush_size"));
                flushDuration = c.getInt(c.getColumnIndex("flush_duration"));

                swelling = c.getInt(c.getColumnIndex("swelling"));

                pruritusDuration = c.getInt(c.getColumnIndex("pruritus_duration"));
                pruritusIntensity = c.getInt(c.getColumnIndex("pruritus_intensity"));

                severity = c.getInt(c.getColumnIndex("severity"));

                editMedicine.setText(c.getString(c.getColumnIndex("medicine")));
                editRegularMedicine.setText(c.getString(c.getColumnIndex("regular_medicine")));

                editFood.setText(c.getString(c.getColumnIndex("food")));

                updateView();
            } else {
                diaryId = 0;
                resetEntry();
            }
        } catch(Exception e) {
            Log.w(TAG, "Could not load diary entry");
        } finally {
            if(c != null) { c.close();}
        }
    }

    private void saveDiaryEntry() {
        saveDiaryEntry(false);
    }

    /**
     * Collects all fields into ContentValues and writes them through the provider. A new row's id
     * is parsed from the returned URI and kept in diaryId, so the next call updates that row
     * instead of inserting again.
     */
    private void saveDiaryEntry(boolean force) {
        if (date == null) {
            date = new Date();
        }


        ContentValues v = new ContentValues();

        // Text is trimmed before saving, so leading and trailing spaces and line breaks are never
        // stored.
        v.put("medicine", editMedicine.getText().toString().trim());
        v.put("food", editFood.getText().toString().trim());
        v.put("regular_medicine", editRegularMedicine.getText().toString().trim());

        v.put("wheals_amount", whealsAmount);
        v.put("wheals_size", whealsSize);
        v.put("wheals_duration", whealsDuration);

        v.put("flush_amount", flushAmount);
        v.put("flush_size", flushSize);
        v.put("flush_duration", flushDuration);

        v.put("swelling", swelling);

        v.put("pruritus_duration", pruritusDuration);
        v.put("pruritus_intensity", pruritusIntensity);

        v.put("severity", severity);

        // An existing row is updated without a "date" value, so saving never moves an entry to
        // another day. A new row is inserted only when forced or when at least one field is set.
        if(diaryId > 0) {
            getContentResolver().update(Uri.withAppendedPath(UrticariaProvider.URI_DIARY, Long.toString(diaryId)), v, null, null);
        } else if(force || hasContent()) {
            v.put("date", DateHelper.formatForUtcDB(date));

            Uri uri = getContentResolver().insert(UrticariaProvider.URI_DIARY, v);
            try {
                // The provider's insert URI is expected to end in the new row id, for example a
                // segment "42" giving diaryId 42.
                diaryId = Long.parseLong(uri.getLastPathSegment());
            } catch (Exception e) {
                Log.i(TAG, "Could not parse result to long: " + uri.getLastPathSegment());
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the date is kept; onCreate uses it to find the same row again by date.
        outState.putLong(DIARY_DATE, date.getTime());
    }

    /**
     * Any of the ten choice fields counts here, and so does text typed into medicine, regular
     * medicine or food.
     */
    private boolean hasContent() {
        // The checks use ||, so once one field counts as content the rest are not evaluated.
        boolean content = false;

        content = content || (whealsAmount != -1);
        content = content || (whealsSize != -1);
        content = content || (whealsDuration != -1);

        content = content || (flushAmount != -1);
        content = content || (flushSize != -1);
        content = content || (flushDuration != -1);

        content = content || (swelling != -1);

        content = content || (pruritusDuration != -1);
        content = content || (pruritusIntensity != -1);


        content = content || (severity != -1);
        // The three texts are joined before trimming, so only whitespace in all of them still
        // counts as empty: "  " + "" + "\n" gives an empty string and false.
        content = content || !(editMedicine.getText().toString() + editRegularMedicine.getText() + editFood.getText()).trim().isEmpty();

        return content;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        // The up arrow just finishes; onPause then saves the entry as the screen closes.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                // Any other menu item goes to the parent class, and its result tells whether the
                // item was handled.
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

}
