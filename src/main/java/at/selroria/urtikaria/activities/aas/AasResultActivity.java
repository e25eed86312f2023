/*
 * Shows the result of one AAS test. The test id from the intent is handed to an AasResultFragment
 * placed in the content area, and a single close button finishes the activity.
 */
package at.selroria.urtikaria.activities.aas;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import at.selroria.urtikaria.R;
import at.selroria.urtikaria.fragments.aas.AasResultFragment;

public class AasResultActivity extends AppCompatActivity {
  
  public static final String KEY_TEST_ID = "testId";
  
  private static final String TAG = AasResultActivity.class.getName();
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_buttons);
    getSupportActionBar().setTitle(R.string.title_aas);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    
    // A missing extra yields 0, which is passed on to the fragment as is.
    final long testId = getIntent().getLongExtra(KEY_TEST_ID, 0);
    
    // replace content
    AasResultFragment resultFragment = AasResultFragment.newInstance(testId);
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    // This runs on every onCreate, including after recreation, so any fragment restored into
    // R.id.content is replaced by a fresh one.
    ft.replace(R.id.content, resultFragment, "resultFragment");
    ft.commit();
    
    // Only the right button is used; the left one is hidden and takes no space.
    findViewById(R.id.buttonLeft).setVisibility(View.GONE);
    Button close = (Button) findViewById(R.id.buttonRight);
    close.setText(R.string.label_aas_button_close);
    close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    
    boolean result = true;
    switch (item.getItemId()) {
    // The action bar's up arrow just finishes, like the close button.
    case android.R.id.home:
      finish();
      break;
    default:
      result = super.onOptionsItemSelected(item);
      break;
    }
    
    return result;
  }

}
