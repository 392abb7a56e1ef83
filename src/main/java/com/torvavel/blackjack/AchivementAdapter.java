/*
 * Backs a list view with achievement rows, each a map of ACHIVEMENTS column names to text, and
 * lets the player claim an unclaimed one. getView binds the id, description and reward, then
 * chooses an icon by STATUS: Claimed shows disabled, Unclaimed is clickable, and any other value
 * shows a disabled locked icon. A claim marks the row Claimed through DBHelper, reads the player's
 * BONUSCOINS, adds the reward, and writes the sum back under that GAMEID. It then updates both the
 * backing map and the visible row.
 */
package com.torvavel.blackjack;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class AchivementAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Backing list shared with the caller; RefreshAchivements changes it in place rather than
     * replacing the reference.
     */
    ArrayList<HashMap<String, String>> AchivList;
    Context myContext;
    /**
     * Scratch values filled during a claim; pcoins and playerid keep the values from the last
     * PLAYERDETAILS row read, so they carry over between claims.
     */
    String pcoins;
    int intPcoins;
    String playerid;
    int intPrewrd;
    String playerRewarded;
    private DBHelper dbHelper;
    PlayerDetailsActivity playDetails;

    public AchivementAdapter(ArrayList<HashMap<String, String>> AchivList,Context myContext){
        this.intPcoins=0;
        this.intPrewrd=0;
        this.playerRewarded="";
        this.AchivList=AchivList;
        this.myContext=myContext;
    }
    @Override
    public int getCount() {
        return AchivList.size();
    }

    @Override
    public Object getItem(int position) {
        return AchivList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so items are addressed by position only.
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent){
        ViewHolder viewHolder;

        // Only a fresh row is inflated and has its child views looked up; a recycled row brings
        // its ViewHolder in the tag, which avoids repeating findViewById.
        if(convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.achievementlist, null);
            viewHolder.Sno = convertView.findViewById(R.id.achnumber);
            viewHolder.achDescription = convertView.findViewById(R.id.achname);
            viewHolder.achAmount = convertView.findViewById(R.id.achamount);
            viewHolder.achClaim = convertView.findViewById(R.id.achclaim);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        HashMap<String, String> AchivValue = (HashMap<String, String>) getItem(position);
        viewHolder.Sno.setText(AchivValue.get("ID"));
        viewHolder.achDescription.setText(AchivValue.get("ACHDESCRIPTION"));
        viewHolder.achAmount.setText(AchivValue.get("ACHREWARD"));

        // The match is exact and case-sensitive, so any other spelling falls through to the locked
        // branch.
        final String status = AchivValue.get("STATUS");
        if (status.equals("Claimed")) {
            viewHolder.achClaim.setImageResource(R.drawable.claimed);
            viewHolder.achClaim.setEnabled(false);
        } else if (status.equals("Unclaimed")) {
            viewHolder.achClaim.setImageResource(R.drawable.claim);
            viewHolder.achClaim.setEnabled(true);
            // A final copy lets the click listener update the holder that was bound when this row
            // was drawn.
            final ViewHolder finalViewHolder = viewHolder;
            viewHolder.achClaim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is read again at click time, using the position captured when the
                    // row was bound.
                    HashMap<String, String> AchivValue = (HashMap<String, String>) getItem(position);
                    final String achivid = AchivValue.get("ID");
                    final String reward = AchivValue.get("ACHREWARD");
                    if (!(achivid.equalsIgnoreCase("")) && !(achivid.equalsIgnoreCase(null))) {
                        dbHelper = new DBHelper(myContext);
                        boolean updated = dbHelper.UpdateAchivement(achivid, "Claimed");
                       //if claim is done , Add coins to current balance
                        if (updated) {
                            Log.d("Achivement Update", "Updated Achivement Success");

                            // The loop keeps overwriting playerid and pcoins, so if there are
                            // several player rows, the last one wins.
                            Cursor dbCursor = dbHelper.GetMyDetailsDB();
                            if (dbCursor != null) {
                                Log.d("MyDetails", "Details Count : " + dbCursor.getCount());
                                if (dbCursor.getCount() != 0) {
                                    while (dbCursor.moveToNext()) {
                                        Log.d("profile ", "profile details : ");
                                        playerid = dbCursor.getString(dbCursor.getColumnIndex("GAMEID"));
                                        pcoins = dbCursor.getString(dbCursor.getColumnIndex("BONUSCOINS"));
                                    }
                                }
                            }
                            // Worked example: BONUSCOINS "150" and a reward of "50" give 200,
                            // which is stored back as the text "200". Both values must parse as
                            // integers, or parseInt throws NumberFormatException.
                            intPcoins = Integer.parseInt(pcoins);
                            intPrewrd=Integer.parseInt(reward);
                            int TotalClaimed = intPcoins + intPrewrd;
                            playerRewarded=Integer.toString(TotalClaimed);
                            dbHelper.UpdatePlayerDetails("BONUSCOINS", playerRewarded, playerid);
                            AchivValue.put("STATUS", "Claimed"); // a row drawn again shows the claim
                            dbCursor.close();
                            dbHelper.close();
                            // The visible row is updated at once, without waiting for the list to
                            // redraw.
                            finalViewHolder.achClaim.setImageResource(R.drawable.claimed);
                            finalViewHolder.achClaim.setEnabled(false);
                        } else {
                            Log.d("Achivement Update", "Updated Achivement");
                        }
                        // The helper is closed whether or not the status update matched a row.
                        dbHelper.close();
                    } else {
                        Log.d("Achivement Update", "No Record matched");
                    }
                }
            });


        } else {
            viewHolder.achClaim.setImageResource(R.drawable.locked);
            viewHolder.achClaim.setEnabled(false);

        }
        return convertView;
    }
    /**
     * Copies into the existing list so the adapter keeps the same reference; the list view redraws
     * only after notifyDataSetChanged is called, which this method does not do.
     */
    public void RefreshAchivements(ArrayList<HashMap<String, String>> AchivementList){
        this.AchivList.clear();
        this.AchivList.addAll(AchivementList);
    }
    @Override
    public void onClick(View v) {

    }
    /**
     * Cached child views of one row, stored as that row's tag.
     */
    private static class ViewHolder {
        TextView Sno;
        TextView achDescription;
        TextView achAmount;
        ImageView achClaim;
    }
}
