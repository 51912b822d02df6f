/*
 * Full-screen dialog offering ways to refill a player stat that is too low; statusType decides
 * which option rows, messages and refill item count it shows. The static showing flag lets only
 * one instance be open: a new dialog created while another is showing dismisses itself in
 * onCreate. Each button press and each key press reports an action string to the owning
 * RPGParentActivity through handleOfferResult, then closes the dialog, which clears the flag. The
 * context passed in must therefore be an RPGParentActivity.
 */
package com.zenlenix.soccer.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geniteam.roleplayinggame.model.ItemCount;
import com.geniteam.roleplayinggame.utils.GameState;
import com.zenlenix.soccer.activities.RPGParentActivity;
import com.zenlenix.soccer.layouts.LayoutFactory;
import com.zenlenix.soccer.lite.R;
import com.zenlenix.soccer.support.StatKeys;

public class RefillDialog extends BaseDialog implements View.OnClickListener
{

  /**
   * The amount is stored only by the second constructor. The level drives the title text in
   * showMessage.
   */
  int level,amount;
  String message,statusType;
  /**
   * Count of the refill item that matches the stat; it stays 0 when the item map or the entry is
   * missing.
   */
  int refillPackCount;
  private int requestCode;
  /**
   * True while an instance is open; it is shared by all instances and cleared only by closeDialog.
   */
  public static boolean showing=false;

  public RefillDialog(Context context, int requestCode, String statusType)
  {
      super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    this.requestCode=requestCode;
    this.statusType = statusType;    
  }

  public RefillDialog(Context context, int requestCode,String statusType,int amount)
  {
      super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
      this.requestCode=requestCode;
    this.statusType = statusType;
    this.amount=amount;
  }

  /**
   * The title is filled only for the level stat with level 1 or 2, passing 10 or 25 as its format
   * argument. At any other level, including the default 0, the title is empty. The body message
   * formats statName, which is the statusType, into one of two strings.
   */
  private void showMessage(String statName)
  {
      String titleMessage="";
      if(this.statusType.equalsIgnoreCase(StatKeys.levelKey))
      {
          if(level==1)
              titleMessage=mContext.getString(R.string.msg_insufficient_join_level_stats,10);
          else if(level==2)
              titleMessage=mContext.getString(R.string.msg_insufficient_create_level_stats,25);
          message=mContext.getString(R.string.msg_insufficient_level_stats,statName);
      }
      else
      {
           message=mContext.getString(R.string.msg_insufficient_stats,statName);
      }
      ((TextView)findViewById(R.id.textMessageLevel)).setText(titleMessage);
    ((TextView)findViewById(R.id.textMessage)).setText(message);
  }

  private void bindButtons()
  {
    // With no refill packs the pack button gets no listener, so tapping it does nothing, although
    // its label still shows the count (0).
    if(refillPackCount==0)
        findViewById(R.id.btnRefillPack).setOnClickListener(null);
    else
        findViewById(R.id.btnRefillPack).setOnClickListener(this);
    // Listeners are attached to every button whatever the stat; only rows made visible in onCreate
    // can actually be tapped.
    findViewById(R.id.btnRefillGodfather).setOnClickListener(this);
    findViewById(R.id.btnRefillHospital).setOnClickListener(this);
    findViewById(R.id.btnRefillOnlineWar).setOnClickListener(this);
    findViewById(R.id.btnRefillJob).setOnClickListener(this);
    findViewById(R.id.btnRefillBusiness).setOnClickListener(this);
    findViewById(R.id.btnRefillRP).setOnClickListener(this);
    findViewById(R.id.btnRefillProperties).setOnClickListener(this);
    findViewById(R.id.btnGOTOGF).setOnClickListener(this);
        findViewById(R.id.btnGOTOSOCIAL).setOnClickListener(this);
    findViewById(R.id.btnGOTOJOBS).setOnClickListener(this);
    findViewById(R.id.btnGOTOFIGHT).setOnClickListener(this);
        findViewById(R.id.btn_dismiss).setOnClickListener(this);
  }
  
  /**
   * Results are always reported as RESULT_OK, even for a cancel; the receiver tells outcomes apart
   * by the "action" extra and the "status" extra, which holds the stat type.
   */
  private void finishWithAction(String action)
  {
    Intent data = new Intent();
    data.putExtra("status",statusType);
    data.putExtra("action",action);
    ((RPGParentActivity)mContext).handleOfferResult(requestCode, Activity.RESULT_OK, data);
    closeDialog();
  }

  private void closeDialog()
  {
    // The flag is cleared before dismissing, so a new dialog can open right after this one closes.
    showing = false;
    dismiss();
  }

  @Override
  public void onClick(View v)
  {
    // Each action string equals the button's id name, except btn_dismiss, which sends "Cancel";
    // views with other ids are ignored.
    switch (v.getId())
    {
        case R.id.btn_dismiss:
            finishWithAction("Cancel");
            break;
      case R.id.btnRefillPack:
        finishWithAction("btnRefillPack");
        break;
      case R.id.btnRefillGodfather:
        finishWithAction("btnRefillGodfather");
        break;
      case R.id.btnRefillHospital:
        finishWithAction("btnRefillHospital");
        break;
      case R.id.btnRefillOnlineWar:
        finishWithAction("btnRefillOnlineWar");
        break;
      case R.id.btnRefillJob:
        finishWithAction("btnRefillJob");
        break;
      case R.id.btnRefillBusiness:
        finishWithAction("btnRefillBusiness");
        break;
      case R.id.btnRefillProperties:
        finishWithAction("btnRefillProperties");
        break;
      case R.id.btnRefillRP:
        finishWithAction("btnRefillRP");
        break;
      case R.id.btnGOTOGF:
        finishWithAction("btnGOTOGF");
        break;
      case R.id.btnGOTOSOCIAL:
        finishWithAction("btnGOTOSOCIAL");
        break;
      case R.id.btnGOTOJOBS:
        finishWithAction("btnGOTOJOBS");
        break;
      case R.id.btnGOTOFIGHT:
        finishWithAction("btnGOTOFIGHT");
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
      Log.i("dalvikvm","RefillDialog.java");
      System.gc();
      try {
          super.onCreate(savedInstanceState);
          // A duplicate dialog dismisses itself through dismiss and not closeDialog, so the flag
          // stays true for the instance already open.
          if (showing)
              dismiss();
          else {
              showing = true;
              setContentView(LayoutFactory.getInstance().getRefillDialogLayout());
              // The stat type is compared without regard to case, and the first matching branch
              // decides which rows appear. The play, fitness and practice stats each read their
              // pack count from a different item key.
              if (this.statusType.equalsIgnoreCase(StatKeys.playKey)) {
                  ((RelativeLayout) findViewById(R.id.RLRefillPack)).setVisibility(View.VISIBLE);
                  ((RelativeLayout) findViewById(R.id.RLGodfather)).setVisibility(View.VISIBLE);
                  // If the item map or the entry is missing, refillPackCount keeps its earlier
                  // value, 0 for a new dialog.
                  if (GameState.items != null) {
                      ItemCount item = GameState.items.get("15");
                      if (item != null) {
                          refillPackCount = item.getCount();
                      }
                  }
              } else if (this.statusType.equalsIgnoreCase(StatKeys.budgetKey)) {
                  ((RelativeLayout) findViewById(R.id.RLGodfather)).setVisibility(View.VISIBLE);
                  ((Button) findViewById(R.id.btnRefillGodfather)).setText("BUY " + StatKeys.budgetKey);
              } else if (this.statusType.equalsIgnoreCase(StatKeys.levelKey)) {
                  ((RelativeLayout) findViewById(R.id.RLGOTOJOBS)).setVisibility(View.VISIBLE);
                  ((RelativeLayout) findViewById(R.id.RLGOTOFIGHT)).setVisibility(View.VISIBLE);
              } else if (this.statusType.equalsIgnoreCase(StatKeys.rpKey)) {
                  ((RelativeLayout) findViewById(R.id.RLRP)).setVisibility(View.VISIBLE);
              } else if (this.statusType.equalsIgnoreCase(StatKeys.fansKey)) {
                  ((RelativeLayout) findViewById(R.id.RLGOTOGF)).setVisibility(View.VISIBLE);
                  ((RelativeLayout) findViewById(R.id.RLGOTOSOCIAL)).setVisibility(View.VISIBLE);
              } else if (this.statusType.equalsIgnoreCase(StatKeys.incomeKey)) {
                  ((RelativeLayout) findViewById(R.id.RLProperties)).setVisibility(View.VISIBLE);
              } else if (this.statusType.equalsIgnoreCase(StatKeys.fitnessKey)) {
                  ((RelativeLayout) findViewById(R.id.RLRefillPack)).setVisibility(View.VISIBLE);
                  ((RelativeLayout) findViewById(R.id.RLGodfather)).setVisibility(View.VISIBLE);
                  ((RelativeLayout) findViewById(R.id.RLHospital)).setVisibility(View.VISIBLE);
                  if (GameState.items != null) {
                      ItemCount item = GameState.items.get("14");
                      if (item != null) {
                          refillPackCount = item.getCount();
                      }
                  }
              } else if (this.statusType.equalsIgnoreCase(StatKeys.practiceKey)) {
                  ((RelativeLayout) findViewById(R.id.RLRefillPack)).setVisibility(View.VISIBLE);
                  ((RelativeLayout) findViewById(R.id.RLGodfather)).setVisibility(View.VISIBLE);
                  if (GameState.items != null) {
                      ItemCount item = GameState.items.get("13");
                      if (item != null) {
                          refillPackCount = item.getCount();
                      }
                  }
              }
              // This must run after setContentView because it looks up views in the inflated
              // layout.
              showMessage(this.statusType);
              // Binding must follow the branch above, because the pack button's listener depends
              // on refillPackCount.
              bindButtons();
              ((Button) findViewById(R.id.btnRefillPack)).setText("REFILL BY PACK(" + refillPackCount + ")");
          }
      } catch (Exception exception) {
          // On any failure during setup the error is logged and closeDialog runs, so the showing
          // flag does not stay set.
          Log.e("ItemDialog", "ERROR IN ItemDialog: " + exception.toString());
          closeDialog();
      }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Any key press, not only Back, reports "Cancel" and closes the dialog before the default
      // key handling runs.
      finishWithAction("Cancel");
      return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onStart()
  {
    super.onStart();
  }

}
