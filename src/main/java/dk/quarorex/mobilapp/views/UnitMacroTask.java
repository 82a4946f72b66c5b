/*
 * Runs a unit's macro request off the UI thread and applies the returned items to the owning macro
 * list screen. A non-cancelable progress dialog is shown first. The background step hands four
 * request strings to FileExchange and turns any failure into a single "??" item. On completion,
 * control entries change the selected macro's status or open the map or picture views, while the
 * remaining items replace or extend the list, which is saved through the data source. Finally the
 * adapter is refreshed and the session reply text is shown or hidden.
 */
package dk.quarorex.mobilapp.views;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import dk.quarorex.mobilapp.AppSession;
import dk.quarorex.mobilapp.MacroItem;
import dk.quarorex.mobilapp.R;
import dk.quarorex.mobilapp.util.FileExchange;
import dk.quarorex.mobilapp.util.MacroDatabase;
import dk.quarorex.mobilapp.util.SmsUtil;

import java.util.ArrayList;
import java.util.Iterator;

final class UnitMacroTask extends AsyncTask
{
  /**
   * Created in onPreExecute and dismissed in onPostExecute, which AsyncTask runs before and after
   * the background step.
   */
  private ProgressDialog progressDialog;

  final UnitMacroList macroList;

  UnitMacroTask(UnitMacroList macroList)
  {
    this.macroList = macroList;
  }

  private ArrayList fetchUnitMacros(String[] params)
  {
    FileExchange fileExchange = new FileExchange(macroList);
    ArrayList values;
    try {
      // An array shorter than four entries throws inside the try, so it is reported as the "??"
      // failure item like any exchange error.
      values = fileExchange.exchange(params[0], params[1], params[2], params[3]);
      return values;
    }catch (Exception e){
      e.printStackTrace();
      // A failure during an initial load ends the loading state before the failure item is built.
      if (macroList.loading)
        macroList.endLoading();
      // A single "??" item marks a failed request
      values = new ArrayList();
      values.add(new MacroItem("??", 103, ""));
    }
    return values;
  }

  @Override
  protected final Object doInBackground(Object[] params){
    // The cast requires execute to receive a String[] holding the four request strings.
    return fetchUnitMacros((String[])params);
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    ArrayList bak = (ArrayList)result;
    progressDialog.dismiss();
    ArrayList<MacroItem> macroValues = new ArrayList<>();

    MacroItem macroItem ;
    for (Iterator<MacroItem> i = bak.iterator(); i.hasNext();)
    {
      macroItem = i.next();

      // Control replies are handled here; everything else is a macro entry
      if (macroItem.getName().startsWith("uTemp"))
      {
        SmsUtil.containsLetter(macroItem.getName().replaceFirst("uTemp", ""));
        // A selected index of zero or more means a single macro was run, so that macro is marked
        // 101 and the loading check is skipped.
        if (this.macroList.selectedIndex >= 0)
        {
          ((MacroItem)this.macroList.macros.get(this.macroList.selectedIndex)).setStatus(101);
          this.macroList.macroAdapter.notifyDataSetChanged();
          continue;
        }
        if (!this.macroList.loading)
          continue;

        this.macroList.fetchMacroButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hdpi_list_view_icon, 0, R.drawable.bullet_ball_glass_green, 0);

        continue;
      }

      if (macroItem.getName().startsWith("reply2"))
      {
        // Entries with this prefix are left out of the macro values.
        macroItem.getName().replaceFirst("reply2", "");
        continue;
      }

      if (macroItem.getName().equals("macro_ok"))
      {
        // Type "OG" makes the map button visible and opens the map.
        if (macroItem.getType().equals("OG"))
        {
          this.macroList.showMapButton.setVisibility(View.VISIBLE);
          this.macroList.openMap();
        }
        ((MacroItem)this.macroList.macros.get(this.macroList.selectedIndex)).setStatus(101);
        continue;
      }
      // Picture replies mark the selected macro 101 and open the pictures view.
      if (macroItem.getName().equals("<PB>"))
      {
        ((MacroItem)this.macroList.macros.get(this.macroList.selectedIndex)).setStatus(macroItem.getStatus());
        ((MacroItem)this.macroList.macros.get(this.macroList.selectedIndex)).setStatus(101);

        this.macroList.showPictureButton.setVisibility(View.VISIBLE);
        this.macroList.openPictures();
        continue;
      }
      macroValues.add(macroItem);
    }

    if (!macroValues.isEmpty())
    {
      // With two or more items, the list is replaced while loading and appended to otherwise. In
      // both cases the whole list is saved. For example, three items during loading clear the list
      // and add all three.
      if (macroValues.size() != 1){
        if (this.macroList.loading)
        {
          this.macroList.fetchMacroButton.setVisibility(View.VISIBLE);
          this.macroList.emptyStatusButton.setVisibility(View.GONE);
          this.macroList.fetchMacroButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hdpi_list_view_icon, 0, R.drawable.bullet_ball_glass_green, 0);
          this.macroList.macros.clear();
        }
        for (MacroItem values : macroValues)
        {
          this.macroList.macros.add(values);
        }
        this.macroList.dataSource.saveMacro(this.macroList.unitId, this.macroList.phoneNumber, this.macroList.user, MacroDatabase.joinNames(this.macroList.macros), MacroDatabase.joinValues(this.macroList.macros), "");
      }
      else
      {
        // A lone "??" marks the selected macro 103 when not loading. When nothing is selected, it
        // turns the empty-status or fetch button red depending on emptyMode. With a selection
        // during loading it changes nothing.
        if (macroValues.get(0).getName().equals("??")){
          if ((this.macroList.selectedIndex >= 0) && (!this.macroList.loading))
            ((MacroItem)this.macroList.macros.get(this.macroList.selectedIndex)).setStatus(103);
          else if (this.macroList.selectedIndex == -1){
            if (this.macroList.emptyMode)
            {
              this.macroList.emptyStatusButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hdpi_list_view_icon, 0, R.drawable.bullet_ball_glass_red, 0);
            }
            else
            {
              this.macroList.fetchMacroButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hdpi_list_view_icon, 0, R.drawable.bullet_ball_glass_red, 0);
            }
          }
        }
        else if ((this.macroList.loading) && (!macroValues.get(0).getName().equals("??"))) {
          this.macroList.fetchMacroButton.setVisibility(View.VISIBLE);
          this.macroList.emptyStatusButton.setVisibility(View.GONE);
          this.macroList.fetchMacroButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hdpi_list_view_icon, 0, R.drawable.bullet_ball_glass_green, 0);
          this.macroList.macros.clear();
          this.macroList.macros.add(macroValues.get(0));
          this.macroList.dataSource.saveMacro(this.macroList.unitId, this.macroList.phoneNumber, this.macroList.user, MacroDatabase.joinNames(this.macroList.macros), MacroDatabase.joinValues(this.macroList.macros), "");
        }
      }
    }else if (this.macroList.loading) {
      // No regular items during a load saves an empty macro set and clears the list.
      this.macroList.dataSource.saveMacro(this.macroList.unitId, this.macroList.phoneNumber, this.macroList.user, MacroDatabase.joinNames(new ArrayList()), MacroDatabase.joinValues(new ArrayList()), "");
      this.macroList.fetchMacroButton.setVisibility(View.VISIBLE);
      this.macroList.emptyStatusButton.setVisibility(View.GONE);
      this.macroList.fetchMacroButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hdpi_list_view_icon, 0, R.drawable.bullet_ball_glass_green, 0);
      this.macroList.macros.clear();
    }
    // Refreshes the adapter after every branch, including status-only changes made above.
    this.macroList.macroAdapter.notifyDataSetChanged();
    // The reply is shown without reply prefixes, and the view is hidden when the reply is empty.
    if (!TextUtils.isEmpty(AppSession.getReply()))
    {
      this.macroList.receiptView.setText(SmsUtil.stripReplyPrefixes(AppSession.getReply()));
      this.macroList.receiptView.setVisibility(View.VISIBLE);
      return;
    }else{
      this.macroList.receiptView.setVisibility(View.GONE);
    }
  }

  @Override
  protected final void onPreExecute()
  {
    // The list screen serves as the dialog's context, and the user cannot dismiss the dialog while
    // waiting.
    this.progressDialog = new ProgressDialog(UnitMacroTask.this.macroList);
    this.progressDialog.setCancelable(false);
    this.progressDialog.show();
    // The progressText view looked up below comes from this replacement layout.
    this.progressDialog.setContentView(R.layout.dialog_background);
    ((TextView)this.progressDialog.findViewById(R.id.progressText)).setText(UnitMacroTask.this.macroList.getText(R.string.waitingForAnswerText));
  }
}
