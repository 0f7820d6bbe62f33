package com.obtelin.wbnet;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Date-of-birth step of account creation. Next stores the age in full years in the controller's
 * age and goes on to the confirmation; cancel goes back to login. The picker stops at today.
 */
public class WBNetViewController_CreateAccountDate extends WBNetViewController_DialogBase{

    private DatePicker BirthDatePicker;

    private TextView CancelButton;
    private TextView NextButton;

    private WBNetController netController;

    static private WBNetViewController_CreateAccountDate instance = null;

    private WBNetViewController_CreateAccountDate(){

    }

    static public  WBNetViewController_CreateAccountDate GetDialogObject(){
        if(instance==null){
           instance = new WBNetViewController_CreateAccountDate();
        }
        return instance;
    }

    public void CloseDialog(){
        if(mDialog!=null){
            mDialog.dismiss();
            mDialog=null;
            instance=null;
        }
    }

    public void NextButtonPressed() {
        int age = ageOn(Calendar.getInstance(), BirthDatePicker.getYear(), BirthDatePicker.getMonth(),
                BirthDatePicker.getDayOfMonth());
        CloseDialog();
        if (netController!=null) {
            netController.age = age;
            netController.CreateAccountConfirmCredentials();
        }
        WBNetUtils.log("WBNetViewController_CreateAccountDate.NextButtonPressed");
    }

    public void closeButtonPressed(){
        CloseDialog();
        if(netController!=null){
            netController.onCancelClickedReturnLogin();
        }
        WBNetUtils.log("WBNetViewController_CreateAccountDate.closeButtonPressed");
    }

    /**
     * Full years from the birth date (month from 0, as DatePicker gives it) to the day: a year
     * counts once its birthday has come.
     */
    static int ageOn(Calendar day, int year, int month, int dayOfMonth) {
        int age = day.get(Calendar.YEAR) - year;
        int monthNow = day.get(Calendar.MONTH);
        if (monthNow < month || (monthNow == month && day.get(Calendar.DAY_OF_MONTH) < dayOfMonth)) {
            age--;
        }
        return age;
    }

    @Override
    public void init(WBNetController pcontroller,Context context){
        netController=pcontroller;
        // Back goes through closeButtonPressed, so the controller hears of the cancel.
        View layout = prepareDialog(context, R.layout.createaccountdate);

        CancelButton = (TextView)layout.findViewById(R.id.CreateAccountDateCancel);
        CancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeButtonPressed();
            }
        });

        NextButton = (TextView)layout.findViewById(R.id.CreateAccountDateNextButton);
        NextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NextButtonPressed();
            }
        });

        BirthDatePicker = (DatePicker)layout.findViewById(R.id.datePicker1);
        BirthDatePicker.setMaxDate(Calendar.getInstance().getTimeInMillis());

        mDialog.setContentView(layout);
        mDialog.show();
    }
}
