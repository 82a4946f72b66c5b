package dk.quarorex.mobilapp.views;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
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
  private ProgressDialog progressDialog;

  final UnitMacroList macroList;

  private UnitMacroTask(UnitMacroList paramUnitMacroList)
  {
    this.macroList = paramUnitMacroList;
  }

  UnitMacroTask(UnitMacroList paramUnitMacroList, byte ignored)
  {
    this(paramUnitMacroList);
  }

  private ArrayList fetchUnitMacros(String[] paramArrayOfString)
  {
    FileExchange fileExchange = new FileExchange(macroList);
    ArrayList values;
    try {
      values = fileExchange.exchange(paramArrayOfString[0], paramArrayOfString[1], paramArrayOfString[2], paramArrayOfString[3]);
      return values;
    }catch (Exception localException){
      localException.printStackTrace();
      if (macroList.fullRefresh)
        macroList.onEffect();
      // A single "??" item marks a failed request
      values = new ArrayList();
      // Status 103 marks the failure. onPostExecute only checks for "??" when it is the only entry
      // left.
      values.add(new MacroItem("??", 103, ""));
    }
    return values;
  }

  @Override
  protected final Object doInBackground(Object[] paramVarArgs){
    // Callers must pass a String[] of at least four entries, or the cast or the indexing in
    // fetchUnitMacros fails.
    return fetchUnitMacros((String[])paramVarArgs);
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    ArrayList bak = (ArrayList)result;
    progressDialog.dismiss();
    ArrayList<MacroItem> macroValues = new ArrayList<>();

    MacroItem macroItem ;
    // Control replies are consumed here and never reach macroValues, so the size checks below
    // count only real macro entries.
    for (Iterator<MacroItem> i = bak.iterator(); i.hasNext();)
    {
      macroItem = i.next();

      // Control replies are handled here; everything else is a macro entry
      if (macroItem.getName().startsWith("uTemp"))
      {
        SmsUtil.parseValue(macroItem.getName().replaceFirst("uTemp", ""));
        // A selectedIndex of 0 or more means a single row was queried, and 101 marks that row as
        // answered. The value -1 means the whole list.
        if (this.macroList.selectedIndex >= 0)
        {
          ((MacroItem)this.macroList.macroItems.get(this.macroList.selectedIndex)).setStatus(101);
          this.macroList.adapter.notifyDataSetChanged();
          continue;
        }
        if (!this.macroList.fullRefresh)
          continue;

        this.macroList.listHeaderView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hdpi_list_view_icon, 0, R.drawable.bullet_ball_glass_green, 0);

        continue;
      }

      if (macroItem.getName().startsWith("reply2"))
      {
        macroItem.getName().replaceFirst("reply2", "");
        continue;
      }

      if (macroItem.getName().equals("macro_ok"))
      {
        if (macroItem.getType().equals("OG"))
        {
          this.macroList.macroOkView.setVisibility(0);
          this.macroList.onMacroOk();
        }
        ((MacroItem)this.macroList.macroItems.get(this.macroList.selectedIndex)).setStatus(101);
        continue;
      }
      if (macroItem.getName().equals("<PB>"))
      {
        ((MacroItem)this.macroList.macroItems.get(this.macroList.selectedIndex)).setStatus(macroItem.getStatus());
        macroItem.getStatus();
        ((MacroItem)this.macroList.macroItems.get(this.macroList.selectedIndex)).setStatus(101);

        this.macroList.pbView.setVisibility(0);
        this.macroList.onPbReceived();
        continue;
      }
      macroValues.add(macroItem);
    }

    if (!macroValues.isEmpty())
    {
      // Several entries are appended to the list, which is cleared first on a full refresh, and
      // then the whole list is saved.
      if (macroValues.size() != 1){
        if (this.macroList.fullRefresh)
        {
          this.macroList.listHeaderView.setVisibility(0);
          this.macroList.fetchHeaderView.setVisibility(8);
          this.macroList.listHeaderView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hdpi_list_view_icon, 0, R.drawable.bullet_ball_glass_green, 0);
          this.macroList.macroItems.clear();
        }
        for (MacroItem values : macroValues)
        {
          this.macroList.macroItems.add(values);
        }
        MacroDatabase macroDatabase = this.macroList.macroDatabase;
        int unitId = this.macroList.unitId;
        String phoneNumber = this.macroList.phoneNumber;
        String user = this.macroList.userName;
        macroDatabase.saveMacro(unitId, phoneNumber, user, MacroDatabase.joinValues(this.macroList.macroItems), MacroDatabase.joinNames(this.macroList.macroItems), "");
      }
      else
      {
        // A lone "??" means the exchange failed. A queried row gets 103; for a whole-list request
        // the active header turns red.
        if (macroValues.get(0).getName().equals("??")){
          if ((this.macroList.selectedIndex >= 0) && (!this.macroList.fullRefresh))
            ((MacroItem)this.macroList.macroItems.get(this.macroList.selectedIndex)).setStatus(103);
          else if (this.macroList.selectedIndex == -1){
            if (this.macroList.fetchHeaderActive)
            {
              this.macroList.fetchHeaderView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hdpi_list_view_icon, 0, R.drawable.bullet_ball_glass_red, 0);
            }
            else
            {
              this.macroList.listHeaderView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hdpi_list_view_icon, 0, R.drawable.bullet_ball_glass_red, 0);
            }
          }
        }
        else if ((this.macroList.fullRefresh) && (!macroValues.get(0).getName().equals("??"))) {
          this.macroList.listHeaderView.setVisibility(0);
          this.macroList.fetchHeaderView.setVisibility(8);
          this.macroList.listHeaderView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hdpi_list_view_icon, 0, R.drawable.bullet_ball_glass_green, 0);
          this.macroList.macroItems.clear();
          this.macroList.macroItems.add(macroValues.get(0));
          MacroDatabase macroDatabase = this.macroList.macroDatabase;
          int unitId = this.macroList.unitId;
          String phoneNumber = this.macroList.phoneNumber;
          String user = this.macroList.userName;
          macroDatabase.saveMacro(unitId, phoneNumber, user, MacroDatabase.joinValues(this.macroList.macroItems), MacroDatabase.joinNames(this.macroList.macroItems), "");
        }
      }
    }else if (this.macroList.fullRefresh) {
      MacroDatabase macroDatabase = this.macroList.macroDatabase;
      int unitId = this.macroList.unitId;
      String phoneNumber = this.macroList.phoneNumber;
      String user = this.macroList.userName;
      macroDatabase.saveMacro(unitId, phoneNumber, user, MacroDatabase.joinValues(new ArrayList()), MacroDatabase.joinNames(new ArrayList()), "");
      this.macroList.listHeaderView.setVisibility(0);
      this.macroList.fetchHeaderView.setVisibility(8);
      this.macroList.listHeaderView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hdpi_list_view_icon, 0, R.drawable.bullet_ball_glass_green, 0);
      this.macroList.macroItems.clear();
    }
    // Notify once after every change to macroItems above.
    this.macroList.adapter.notifyDataSetChanged();
    AppSession.getInstance();
    // The username is shown without reply prefixes, and the view is hidden when the name is empty.
    if (!TextUtils.isEmpty(AppSession.getUserName()))
    {
      TextView textViewUsername = this.macroList.usernameView;
      AppSession.getInstance();
        String userName = SmsUtil.stripReplyPrefixes(AppSession.getUserName());
      textViewUsername.setText(userName);
      this.macroList.usernameView.setVisibility(0);
      return;
    }else{
      this.macroList.usernameView.setVisibility(8);
    }
  }

  @Override
  protected final void onPreExecute()
  {
    // The dialog is not cancelable, so the user waits for onPostExecute to dismiss it. The custom
    // layout is set after show(), because the dialog builds its own layout when it is first shown
    // and would replace one set earlier.
    this.progressDialog = new ProgressDialog(UnitMacroTask.this.macroList);
    this.progressDialog.setCancelable(false);
    this.progressDialog.show();
    this.progressDialog.setContentView(R.layout.dialog_background);
    ((TextView)this.progressDialog.findViewById(R.id.progressText)).setText(UnitMacroTask.this.macroList.getText(R.string.waitingForAnswerText));
  }
}
