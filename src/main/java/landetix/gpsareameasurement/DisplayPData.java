/*
 * Reads a bundled text asset in a background task and fills five text views from it, splitting the
 * text on fixed markers. onCreate finds the views and starts PolicyLoadTask. onPreExecute shows a
 * blocking dialog, doInBackground calls readAsset, and onPostExecute fills the views, reveals the
 * content and dismisses the dialog.
 */
package landetix.gpsareameasurement;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.nio.charset.Charset;

/**
 * Shows the privacy policy read from the asset landetix.txt, which is loaded off the UI thread
 * behind a progress dialog.
 */
public class DisplayPData extends AppCompatActivity
{
    ProgressDialog progressDialog;
    TextView summaryText , policyText , emailText , updatedText , addressText;
    LinearLayout contentLayout;
    Typeface typeface;
    Charset charset = Charset.forName("UTF-8");

    /**
     * Reads the asset line by line as UTF-8 through an 8 KB buffer and appends a newline after
     * each line, so any non-empty result ends with one. An empty file gives an empty string; on an
     * IOException the text gathered so far is returned, which is empty if the asset cannot be
     * opened.
     */
    public String readAsset(Context context, String file)
    {
        AssetManager assets = context.getAssets();
        BufferedReader reader = null;
        String config = "";

        try
        {
            final InputStream is = assets.open(file);
            reader = new BufferedReader(new InputStreamReader(is, charset), 8 * 1024);

            String ReadIn;
            while ((ReadIn = reader.readLine()) != null)
            {
                config += ReadIn;
                config += "\n";
            }
            reader.close();
            return config;
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return config;
    }




    /**
     * The read runs off the UI thread, while the pre and post steps run on the UI thread, which is
     * why the views and dialog are touched only there.
     */
    class PolicyLoadTask extends AsyncTask<Void ,Void , String>
    {
        @Override
        protected String doInBackground(Void... params)
        {
            // Stays null only if readAsset throws an unchecked exception, since it handles
            // IOException itself; onPostExecute then skips filling the views.
            String readData = null;
            try
            {
                readData = readAsset(DisplayPData.this,"landetix.txt");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return readData;
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            if(s!=null)
            {
                // Sections sit at the even indexes of the split on &&, so at least nine pieces are
                // needed, and indexes 1, 3, 5 and 7 are not shown. The policy section must split
                // on the marker seperate into at least six parts, and the address section into at
                // least two.
                String[] dataSplit = s.split("&&");


                String summaryStr = dataSplit[0];
                String policyStr = dataSplit[2];
                String policySplit[] = policyStr.split("seperate");
                String emailStr = dataSplit[4];
                String updatedStr = dataSplit[6];
                String addressStr = dataSplit[8];
                String addressSplit[] = addressStr.split("seperate");

                summaryText.setText(summaryStr);
                policyText.setText(policySplit[0]+System.getProperty("line.separator")+
                                           policySplit[1]+System.getProperty("line.separator")+
                                           policySplit[2]+System.getProperty("line.separator")+
                                           policySplit[3]+System.getProperty("line.separator")+
                                           policySplit[4]+System.getProperty("line.separator")+
                                           policySplit[5]);
                emailText.setText(emailStr);
                updatedText.setText(updatedStr);
                addressText.setText(addressSplit[0]+System.getProperty("line.separator")+addressSplit[1]);

            }

            // The content is revealed whether or not text was read, before the dialog is
            // dismissed.
            contentLayout.setVisibility(View.VISIBLE);

            try
            {
                progressDialog.dismiss();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The dialog is created here, on the UI thread just before the background work starts,
            // so the field is null until the task is executed.
            progressDialog = new ProgressDialog(DisplayPData.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacypolicy);
        actionBar = getSupportActionBar();

        typeface = Typeface.createFromAsset(getAssets(),"Muli-SemiBold.ttf");
        SpannableString s = new SpannableString("Privacy Policy");
        s.setSpan(new FontType("",typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Views are looked up before the task starts because onPostExecute writes to them.
        contentLayout = findViewById(R.id.contentLayout);

        summaryText = findViewById(R.id.summaryText);
        policyText = findViewById(R.id.policyText);
        emailText = findViewById(R.id.emailText);
        updatedText = findViewById(R.id.lastUpdated);
        addressText = findViewById(R.id.addressText);

        try
        {
            new PolicyLoadTask().execute();
        }
        catch (Exception e){

            progressDialog.dismiss();

            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
