/*
 * Collects the widgets of two duty status layouts in one mutable holder, so code that serves both
 * forms can take a single type. Each constructor copies its arguments into the same-named fields,
 * and the two constructors are told apart only by their parameter lists. Eight fields are set by
 * both: rootView, btnActualLocation, lblActualLocation, lblLocationCode, tvActualLocation,
 * tvLocationCode, tvdutystatusmessage and txtError. Shared location and message handling can use
 * these without knowing which layout is bound. Every other field belongs to one layout only, and
 * since none are final, any field can be replaced after construction.
 */
package viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

/**
 * The views of the duty status form. SelectDutyStatus binds the first-status layout and
 * RodsNewStatus the status-change layout; each constructor sets the views of its layout and leaves
 * the others null.
 */
public final class DutyStatusViews {

  /**
   * Typed as a plain View so that either layout's root can be stored.
   */
  public View rootView;
  public ImageView btnActualLocation;
  /**
   * Has no counterpart among the second constructor's arguments, which pass three other buttons
   * and buttonRow.
   */
  public Button btnSubmitStatus;
  public TextView lblActualLocation;
  public TextView lblLocationCode;
  public RadioGroup radDutyStatusGroup;
  public RadioButton radioOffDutyWellSite;
  public RadioButton radioSleeper;
  public LinearLayout dutyStatusMessageLogin;
  public LinearLayout annotationOffDutyLayout;
  public LinearLayout annotationOnDutyLayout;
  /**
   * These two edits split annotation input into off duty and on duty, matching
   * annotationOffDutyLayout and annotationOnDutyLayout; the status-change layout has the single
   * rnsTxtannotation.
   */
  public EditText txtAnnotationOffDuty;
  public EditText txtAnnotationOnDuty;
  /**
   * These four switches exist only in the first-status layout; the status-change layout's
   * similarly named switches are the separate rns-prefixed fields, so code for both forms must
   * pick the right set.
   */
  public Switch switchAuthorizePersonalConveyance;
  public Switch switchHyrail;
  public Switch switchNonreg;
  public Switch switchYardmove;
  /**
   * An EditText despite the tv prefix, as is tvLocationCode, so its text can be edited as well as
   * set.
   */
  public EditText tvActualLocation;
  public EditText tvLocationCode;
  public TextView tvdutystatusmessage;
  public TextView txtError;
  public Button btnChangeToOnDuty;
  public Button btnChooseAnotherStatus;
  public Button btnContinueInDrivingStatus;
  /**
   * Set only by the second constructor, and distinct from rnsButtonRow, which is a LinearLayout.
   */
  public OkCancelViews buttonRow;
  public Spinner cboRemark;
  public RelativeLayout rlActualLocation;
  public LinearLayout rnsButtonRow;
  public Spinner rnsCboMotionPictureProduction;
  public Switch rnsChkUtilizeNonRegDriving;
  public Switch rnsChkauthorizepersonalconveyance;
  public Switch rnsChkauthorizeyardmove;
  public LinearLayout rnsContinuedrivingdialog;
  public LinearLayout rnsDutystatusmessage;
  public TextView rnsLblMotionPictureAuthority;
  public TextView rnsLblMotionPictureProduction;
  public TextView rnsLblannotation;
  public TextView rnsLblannotationasterisk;
  public TextView rnsLbldutystatus;
  public TextView rnsLbllogremark;
  public TextView rnsLbllogremarkdisclosure;
  public TextView rnsLbltime;
  public TextView rnsLbltimetitle;
  public LinearLayout rnsLinearLayoutAnnotation;
  public LinearLayout rnsLinearLayoutLogRemark;
  /**
   * A Spinner, whereas the first-status layout stores the RadioGroup radDutyStatusGroup; code that
   * reads the status choice must handle whichever of the two is non-null.
   */
  public Spinner rnsSpndutystatus;
  public TextView rnsTitle;
  public TextView rnsTxtMotionPictureAuthority;
  public EditText rnsTxtannotation;
  public Switch rnsUtilizehyrailfunctionality;
  /**
   * An EditText set only by the second constructor, next to the cboRemark spinner.
   */
  public EditText tvRemark;

  /** The first-status layout (SelectDutyStatus). */
  public DutyStatusViews(View rootView,
      ImageView btnActualLocation,
      Button btnSubmitStatus,
      TextView lblActualLocation,
      TextView lblLocationCode,
      RadioGroup radDutyStatusGroup,
      RadioButton radioOffDutyWellSite,
      RadioButton radioSleeper,
      LinearLayout dutyStatusMessageLogin,
      LinearLayout annotationOffDutyLayout,
      LinearLayout annotationOnDutyLayout,
      EditText txtAnnotationOffDuty,
      EditText txtAnnotationOnDuty,
      Switch switchAuthorizePersonalConveyance,
      Switch switchHyrail,
      Switch switchNonreg,
      Switch switchYardmove,
      EditText tvActualLocation,
      EditText tvLocationCode,
      TextView tvdutystatusmessage,
      TextView txtError) {
    // Same-typed parameters sit side by side, so a call that swaps two of them compiles and binds
    // views to the wrong fields.
    this.rootView = rootView;
    this.btnActualLocation = btnActualLocation;
    this.btnSubmitStatus = btnSubmitStatus;
    this.lblActualLocation = lblActualLocation;
    this.lblLocationCode = lblLocationCode;
    this.radDutyStatusGroup = radDutyStatusGroup;
    this.radioOffDutyWellSite = radioOffDutyWellSite;
    this.radioSleeper = radioSleeper;
    this.dutyStatusMessageLogin = dutyStatusMessageLogin;
    this.annotationOffDutyLayout = annotationOffDutyLayout;
    this.annotationOnDutyLayout = annotationOnDutyLayout;
    this.txtAnnotationOffDuty = txtAnnotationOffDuty;
    this.txtAnnotationOnDuty = txtAnnotationOnDuty;
    this.switchAuthorizePersonalConveyance = switchAuthorizePersonalConveyance;
    this.switchHyrail = switchHyrail;
    this.switchNonreg = switchNonreg;
    this.switchYardmove = switchYardmove;
    this.tvActualLocation = tvActualLocation;
    this.tvLocationCode = tvLocationCode;
    this.tvdutystatusmessage = tvdutystatusmessage;
    this.txtError = txtError;
  }

  /** The status-change layout (RodsNewStatus). */
  public DutyStatusViews(View rootView,
      ImageView btnActualLocation,
      Button btnChangeToOnDuty,
      Button btnChooseAnotherStatus,
      Button btnContinueInDrivingStatus,
      OkCancelViews buttonRow,
      Spinner cboRemark,
      TextView lblActualLocation,
      TextView lblLocationCode,
      RelativeLayout rlActualLocation,
      LinearLayout rnsButtonRow,
      Spinner rnsCboMotionPictureProduction,
      Switch rnsChkUtilizeNonRegDriving,
      Switch rnsChkauthorizepersonalconveyance,
      Switch rnsChkauthorizeyardmove,
      LinearLayout rnsContinuedrivingdialog,
      LinearLayout rnsDutystatusmessage,
      TextView rnsLblMotionPictureAuthority,
      TextView rnsLblMotionPictureProduction,
      TextView rnsLblannotation,
      TextView rnsLblannotationasterisk,
      TextView rnsLbldutystatus,
      TextView rnsLbllogremark,
      TextView rnsLbllogremarkdisclosure,
      TextView rnsLbltime,
      TextView rnsLbltimetitle,
      LinearLayout rnsLinearLayoutAnnotation,
      LinearLayout rnsLinearLayoutLogRemark,
      Spinner rnsSpndutystatus,
      TextView rnsTitle,
      TextView rnsTxtMotionPictureAuthority,
      EditText rnsTxtannotation,
      Switch rnsUtilizehyrailfunctionality,
      EditText tvActualLocation,
      EditText tvLocationCode,
      EditText tvRemark,
      TextView tvdutystatusmessage,
      TextView txtError) {
    // Leaves btnSubmitStatus, radDutyStatusGroup, both radio buttons, dutyStatusMessageLogin, the
    // two annotation layouts and edits, and the four unprefixed switches unset, so code reached
    // from this layout must not touch them.
    this.rootView = rootView;
    this.btnActualLocation = btnActualLocation;
    this.btnChangeToOnDuty = btnChangeToOnDuty;
    this.btnChooseAnotherStatus = btnChooseAnotherStatus;
    this.btnContinueInDrivingStatus = btnContinueInDrivingStatus;
    this.buttonRow = buttonRow;
    this.cboRemark = cboRemark;
    this.lblActualLocation = lblActualLocation;
    this.lblLocationCode = lblLocationCode;
    this.rlActualLocation = rlActualLocation;
    this.rnsButtonRow = rnsButtonRow;
    this.rnsCboMotionPictureProduction = rnsCboMotionPictureProduction;
    this.rnsChkUtilizeNonRegDriving = rnsChkUtilizeNonRegDriving;
    this.rnsChkauthorizepersonalconveyance = rnsChkauthorizepersonalconveyance;
    this.rnsChkauthorizeyardmove = rnsChkauthorizeyardmove;
    this.rnsContinuedrivingdialog = rnsContinuedrivingdialog;
    this.rnsDutystatusmessage = rnsDutystatusmessage;
    this.rnsLblMotionPictureAuthority = rnsLblMotionPictureAuthority;
    this.rnsLblMotionPictureProduction = rnsLblMotionPictureProduction;
    this.rnsLblannotation = rnsLblannotation;
    this.rnsLblannotationasterisk = rnsLblannotationasterisk;
    this.rnsLbldutystatus = rnsLbldutystatus;
    this.rnsLbllogremark = rnsLbllogremark;
    this.rnsLbllogremarkdisclosure = rnsLbllogremarkdisclosure;
    this.rnsLbltime = rnsLbltime;
    this.rnsLbltimetitle = rnsLbltimetitle;
    this.rnsLinearLayoutAnnotation = rnsLinearLayoutAnnotation;
    this.rnsLinearLayoutLogRemark = rnsLinearLayoutLogRemark;
    this.rnsSpndutystatus = rnsSpndutystatus;
    this.rnsTitle = rnsTitle;
    this.rnsTxtMotionPictureAuthority = rnsTxtMotionPictureAuthority;
    this.rnsTxtannotation = rnsTxtannotation;
    this.rnsUtilizehyrailfunctionality = rnsUtilizehyrailfunctionality;
    this.tvActualLocation = tvActualLocation;
    this.tvLocationCode = tvLocationCode;
    this.tvRemark = tvRemark;
    // Assigned last in both constructors, tvdutystatusmessage and txtError are the message and
    // error views that both layouts share.
    this.tvdutystatusmessage = tvdutystatusmessage;
    this.txtError = txtError;
  }
}
