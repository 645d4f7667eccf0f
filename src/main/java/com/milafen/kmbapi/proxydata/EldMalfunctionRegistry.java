/*
 * Holds one malfunction or diagnostic record as a mutable data object built on ProxyBase. The
 * constructor gives the record an identifier and initial values, and the accessors then read or
 * replace each field with no validation or conversion. Dates are stored and returned by reference,
 * so changing a Date obtained from a getter also changes the record.
 */
package com.milafen.kmbapi.proxydata;

import java.util.Date;
import java.util.UUID;

public class EldMalfunctionRegistry extends ProxyBase {

   private String companyId;
   private String diagnosticCode;
   private String driverComments;
   /**
    * Starts false as a Java default; only setSubmitted changes it.
    */
   private boolean isSubmitted;
   private String eldMalfunctionRegistryId;
   private String employeeLogEldEventId;
   private String eobrSerialNumber;
   private String geolocation;
   private Date motorCarrierNotifiedDate;
   private Date noticedDateTime;
   private Date repairReplaceDate;
   private String reportingEmployeeId;
   private String vehiclePlate;


   /**
    * String identifiers start as empty strings, but dates, geolocation and driver comments start
    * as null, so callers must handle both "" and null. companyId is not touched here and stays
    * null until it is set.
    */
   public EldMalfunctionRegistry() {
      this.reportingEmployeeId = "";
      this.employeeLogEldEventId = "";
      this.noticedDateTime = null;
      this.motorCarrierNotifiedDate = null;
      this.geolocation = null;
      this.driverComments = null;
      this.repairReplaceDate = null;
      this.eobrSerialNumber = "";
      this.vehiclePlate = "";
      this.diagnosticCode = "";
      // Each new instance gets a fresh random UUID string, so two default-built records have
      // different ids unless setEldMalfunctionRegistryId replaces one.
      this.eldMalfunctionRegistryId = UUID.randomUUID().toString();
   }

   public final String getCompanyId() {
      return this.companyId;
   }

   public final String getDiagnosticCode() {
      return this.diagnosticCode;
   }

   public final String getDriverComments() {
      return this.driverComments;
   }

   public final String getEldMalfunctionRegistryId() {
      return this.eldMalfunctionRegistryId;
   }

   public final String getEmployeeLogEldEventId() {
      return this.employeeLogEldEventId;
   }

   public final boolean isSubmitted() {
      return this.isSubmitted;
   }

   public final String getEobrSerialNumber() {
      return this.eobrSerialNumber;
   }

   public final String getGeolocation() {
      return this.geolocation;
   }

   public final Date getMotorCarrierNotifiedDate() {
      return this.motorCarrierNotifiedDate;
   }

   public final Date getNoticedDateTime() {
      return this.noticedDateTime;
   }

   public final Date getRepairReplaceDate() {
      return this.repairReplaceDate;
   }

   public final String getReportingEmployeeId() {
      return this.reportingEmployeeId;
   }

   public final String getVehiclePlate() {
      return this.vehiclePlate;
   }

   public final void setCompanyId(String companyId) {
      this.companyId = companyId;
   }

   public final void setDiagnosticCode(String diagnosticCode) {
      this.diagnosticCode = diagnosticCode;
   }

   public final void setDriverComments(String driverComments) {
      this.driverComments = driverComments;
   }

   public final void setSubmitted(boolean isSubmitted) {
      this.isSubmitted = isSubmitted;
   }

   /**
    * Replaces the generated UUID as given, with no null or format check, for example when an
    * existing record's id must be kept.
    */
   public final void setEldMalfunctionRegistryId(String eldMalfunctionRegistryId) {
      this.eldMalfunctionRegistryId = eldMalfunctionRegistryId;
   }

   public final void setEmployeeLogEldEventId(String employeeLogEldEventId) {
      this.employeeLogEldEventId = employeeLogEldEventId;
   }

   public final void setEobrSerialNumber(String eobrSerialNumber) {
      this.eobrSerialNumber = eobrSerialNumber;
   }

   public final void setGeolocation(String geolocation) {
      this.geolocation = geolocation;
   }

   public final void setMotorCarrierNotifiedDate(Date motorCarrierNotifiedDate) {
      this.motorCarrierNotifiedDate = motorCarrierNotifiedDate;
   }

   public final void setNoticedDateTime(Date noticedDateTime) {
      this.noticedDateTime = noticedDateTime;
   }

   public final void setRepairReplaceDate(Date repairReplaceDate) {
      this.repairReplaceDate = repairReplaceDate;
   }

   public final void setReportingEmployeeId(String reportingEmployeeId) {
      this.reportingEmployeeId = reportingEmployeeId;
   }

   public final void setVehiclePlate(String vehiclePlate) {
      this.vehiclePlate = vehiclePlate;
   }
}
