/*
 * Creates the local SQLite schema and hands out one shared SQLiteOpenHelper for it. getInstance
 * builds the helper lazily from SessionState's application context. The first getWritableDatabase
 * or getReadableDatabase on a file that does not yet exist makes SQLiteOpenHelper call onCreate,
 * which runs the CREATE TABLE statements of TABLES in array order. Repository.openDatabase reaches
 * the database only through getInstance, so every Repository shares this helper and the
 * SQLiteDatabase it returns. reset closes that database and drops the helper; the next getInstance
 * opens the same file again, whose tables already exist, so onCreate is not run again.
 */
package app.data.compliance;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.state.SessionState;

/**
 * The app's main database "kmb": one table per DAO (app.data.dao), with the columns their Column
 * enums and SQL name. Every table has [Key] INTEGER PRIMARY KEY AUTOINCREMENT; dates are TEXT in
 * the format their DAO writes, booleans INTEGER 0/1, GUIDs TEXT.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * A plain file name, so the file lives in the app's database directory; a helper built after
     * reset opens this same file, so tables and rows outlive a reset.
     */
    public static final String DATABASE_NAME = "kmb";
    /**
     * SQLiteOpenHelper writes this number into the file's user_version once onCreate finishes. On
     * a later open, a lower stored value leads to onUpgrade(old, new), and a higher one leads to
     * onDowngrade, which throws unless it is overridden.
     */
    public static final int DATABASE_VERSION = 1;

    /**
     * onCreate runs these statements in array order. None says IF NOT EXISTS, so two statements
     * naming the same table would make the second throw, and the whole creation would roll back.
     * Square brackets quote identifiers, which lets a keyword such as Key serve as a column name.
     * Columns such as [LogKey] or [UnitInspectionKey] are plain INTEGERs with no REFERENCES
     * clause, so SQLite neither checks them against another table nor cascades deletes to them.
     */
    static final String[] TABLES = {
            "CREATE TABLE [EmployeeLogEldEventAdditionalHours] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [EmployeeLogEldEventAdditionalHoursId] TEXT, [LogKey] INTEGER, [DriverOriginatorUserId] TEXT, [EncompassOriginatorUserId] TEXT, [EventSequenceIdNumber] INTEGER, [EventRecordStatus] INTEGER, [EventRecordOrigin] INTEGER, [EventType] INTEGER, [EventCode] INTEGER, [EventDateTime] TEXT, [RuleSet] INTEGER, [BeginningWorkShiftDateTime] TEXT, [EndingWorkShiftDateTime] TEXT, [OffDutyHours] REAL, [SleeperHours] REAL, [DrivingHours] REAL, [OnDutyHours] REAL, [AdditionalHoursType] INTEGER, [EventComment] TEXT, [AnnotationDateTime] TEXT, [IsSubmitted] INTEGER)",
            "CREATE TABLE [DrivingEventReassignmentMapping] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [AssignToDriverEmployeeId] TEXT, [OriginalDriverEmployeeId] TEXT, [OriginalEldEventId] TEXT, [LogDate] TEXT, [NewDutyStatus] INTEGER, [EventComment] TEXT, [ReassignmentStatus] INTEGER, [EncompassClusterPK] INTEGER)",
            "CREATE TABLE [MobileGPSDetectedDriving] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [TimestampUtc] TEXT, [EmployeeId] TEXT, [CompanyId] TEXT, [DisconnectionPeriodID] TEXT, [DisconnectedDateTimeUTC] TEXT, [DisconnectedLatitude] REAL, [DisconnectedLongitude] REAL, [DisconnectedGeolocation] TEXT, [HasSubmittedDisconnectedData] INTEGER, [ReconnectedDateTimeUTC] TEXT, [ReconnectedLatitude] REAL, [ReconnectedLongitude] REAL, [ReconnectedGeolocation] TEXT, [HasSubmittedReconnectedData] INTEGER, [IsActive] INTEGER, [ReconnectionTypeEnum] INTEGER)",
            "CREATE TABLE [EmployeeLogEldEventCycleChange] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [LogKey] INTEGER, [EmployeeLogEldEventCycleChangeId] TEXT, [DriverOriginatorUserId] TEXT, [EncompassOriginatorUserId] TEXT, [EventSequenceIdNumber] INTEGER, [EventRecordStatus] INTEGER, [EventRecordOrigin] INTEGER, [EventType] INTEGER, [EventCode] INTEGER, [EventDateTime] TEXT, [AnnotationDateTime] TEXT, [EventComment] TEXT, [Cycle] INTEGER, [RuleSet] INTEGER, [EobrSerialNumber] TEXT, [IsSubmitted] INTEGER)",
            "CREATE TABLE [EmployeeLogEldEventDeferral] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [LogKey] INTEGER, [EmployeeLogEldEventDeferralId] TEXT, [DriverOriginatorUserId] TEXT, [EventSequenceIdNumber] INTEGER, [EventRecordStatus] INTEGER, [EventRecordOrigin] INTEGER, [EventType] INTEGER, [EventCode] INTEGER, [EventDateTime] TEXT, [AnnotationDateTime] TEXT, [EventComment] TEXT, [OffDutyTimeDeferralStatus] INTEGER, [OffDutyTimeDeferred] INTEGER, [EobrSerialNumber] TEXT, [IsSubmitted] INTEGER)",
            "CREATE TABLE [EldMalfunctionRegistry] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [EldMalfunctionRegistryId] TEXT, [ReportingEmployeeId] TEXT, [EmployeeLogEldEventId] TEXT, [NoticedDateTime] TEXT, [MotorCarrierNotifiedDate] TEXT, [Geolocation] TEXT, [DriverComments] TEXT, [RepairReplaceDate] TEXT, [EobrSerialNumber] TEXT, [VehiclePlate] TEXT, [DiagnosticCode] TEXT, [IsSubmitted] INTEGER)",
            "CREATE TABLE [UserState] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [EmployeeId] TEXT, [MobileMessageSyncDateUtc] TEXT)",
            "CREATE TABLE [KMBEncompassUser] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [KMBEncompassUserId] TEXT, [LastName] TEXT, [FirstName] TEXT, [UserName] TEXT)",
            "CREATE TABLE [EmployeeLogEldEventOperatingZone] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [LogKey] INTEGER, [EmployeeLogEldEventOperatingZoneId] TEXT, [DriverOriginatorUserId] TEXT, [EncompassOriginatorUserId] TEXT, [EobrSerialNumber] TEXT, [EventSequenceIdNumber] INTEGER, [EventRecordStatus] INTEGER, [EventRecordOrigin] INTEGER, [EventType] INTEGER, [EventCode] INTEGER, [EventDateTime] TEXT, [AnnotationDateTime] TEXT, [EventComment] TEXT, [Latitude] REAL, [Longitude] REAL, [DistanceSinceLastCoordinates] REAL, [DriversLocationDescription] TEXT, [GeoLocation] TEXT, [LatLonStatusCode] TEXT, [OperatingZone] INTEGER, [RuleSet] INTEGER, [IsSubmitted] INTEGER)",
            "CREATE TABLE [IxlanorEventRecord] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [DriverId] INTEGER, [SerialNumber] INTEGER, [TimestampUtc] TEXT, [EventType] INTEGER, [EventData] INTEGER, [IxlanorHOSDataKey] INTEGER, [IsProcessed] INTEGER, [IsUnidentified] INTEGER, [EngineOnTimeSeconds] INTEGER, [EngineHoursJumpSeconds] INTEGER, [OdometerJumpKilometers] REAL, [TimeJumpSeconds] INTEGER, [GpsLocationJumpMeters] INTEGER, [TotalVehicleDistanceKilometers] REAL, [IsSubmitted] INTEGER)",
            "CREATE TABLE [IxlanorHOSData] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [DateCreated] TEXT, [Latitude] INTEGER, [Longitude] INTEGER, [VbusSpeed] INTEGER, [GpsSatellites] INTEGER, [GpsLock] INTEGER, [Vin] TEXT, [Rpm] INTEGER, [BootCount] INTEGER, [VbusOdoTotal] INTEGER, [VbusOdoTrip] INTEGER, [BestTime] INTEGER, [BestTimeSource] INTEGER, [BestTimeOffset] INTEGER, [EngineHours] INTEGER, [DriverID] INTEGER, [JbusOmiOdo] INTEGER, [JbusPbmiOdo] INTEGER, [JbusTripOdo] INTEGER, [JbusEngineHours] INTEGER, [UdrDeviceUptime] INTEGER, [UdrSeqNum] INTEGER, [SerialNumber] INTEGER, [IsProcessed] INTEGER, [TripEngineHoursInSeconds] INTEGER, [TripOdometerInMeters] INTEGER, [Uncertainty] REAL, [IsSynthetic] INTEGER, [Qual] INTEGER, [HorizAcc] INTEGER, [PbmiOdo] REAL, [MpgExpMovingAvg] INTEGER, [MpgCumMovingAvg] INTEGER, [MpgTripMovingAvg] INTEGER, [GpsPdop] INTEGER, [GpsOdoTotal] INTEGER, [GpsOdoTrip] INTEGER, [BusType] INTEGER)",
            "CREATE TABLE [MobileMessage] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [MobileMessageId] TEXT, [GroupId] TEXT, [ThreadId] INTEGER, [MessageSourceEnum] INTEGER, [SenderId] TEXT, [RecipientId] TEXT, [Subject] TEXT, [Body] TEXT, [CreateDateUtc] TEXT, [DeliveredDateUtc] TEXT, [ReadDateUtc] TEXT, [IsSubmitted] INTEGER, [SenderName] TEXT, [RecipientName] TEXT)",
            "CREATE TABLE [UnitDVIRTemplate] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [TemplateId] TEXT)",
            "CREATE TABLE [UnitDVIRTemplateUnitTypeMap] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [UnitTypeId] TEXT, [UnitDVIRTemplateKey] INTEGER, [IsUnidentifiedUnitType] INTEGER)",
            "CREATE TABLE [Unit] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [UnitId] TEXT, [Code] TEXT, [Description] TEXT, [LicensePlate] TEXT, [TypeId] TEXT, [TypeName] TEXT, [MakeName] TEXT, [VehicleTypeItemEnum] INTEGER, [EobrSerialNumber] TEXT, [IsPoweredUnit] INTEGER)",
            "CREATE TABLE [UnitInspection] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [InspectionId] TEXT, [UnitId] TEXT, [EobrSerialNumber] TEXT, [EobrTractorNumber] TEXT, [TrailerNumber] TEXT, [InspectionTimestamp] TEXT, [ReviewedByName] TEXT, [ReviewedByDate] TEXT, [ReviewedByEmployeeId] TEXT, [Notes] TEXT, [IsPoweredUnit] INTEGER, [InspectionType] INTEGER, [CertifiedByName] TEXT, [CertifiedByDate] TEXT, [OdometerReading] INTEGER, [Duration] INTEGER, [IsSubmitted] INTEGER, [LicensePlate] TEXT, [Location] TEXT, [SubmittedByEmployeeName] TEXT, [SubmittedByEmployeeId] TEXT)",
            "CREATE TABLE [UnitInspectionDefect] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [DVIRCategoryName] TEXT, [DVIRCategoryId] TEXT, [DVIRCategorySeqNo] INTEGER, [DVIRDefectName] TEXT, [DVIRDefectId] TEXT, [DVIRDefectSeqNo] INTEGER, [IsOOS] INTEGER, [Notes] TEXT, [ResolvedStatus] INTEGER, [UnitInspectionKey] INTEGER)",
            "CREATE TABLE [MobileMessageEncompassUser] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [UserId] TEXT, [LastName] TEXT, [FirstName] TEXT)",
            "CREATE TABLE [UnitDVIRTemplateDefinition] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [CategoryId] TEXT, [CategoryName] TEXT, [CategorySeqNo] INTEGER, [DefectId] TEXT, [DefectName] TEXT, [DefectSeqNo] INTEGER, [IsOOS] INTEGER, [UnitDVIRTemplateKey] INTEGER)",
            "CREATE TABLE [EmployeeLogEldEvent] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [LogKey] INTEGER, [EmployeeLogEldEventId] TEXT, [EventSequenceIdNumber] INTEGER, [EventRecordStatus] INTEGER, [EventRecordOrigin] INTEGER, [EventType] INTEGER, [EventCode] INTEGER, [EventDateTime] TEXT, [EventComment] TEXT, [AnnotationDateTime] TEXT, [DriverOriginatorUserId] TEXT, [EncompassOriginatorUserId] TEXT, [UnidentifiedUserId] TEXT, [EobrSerialNumber] TEXT, [EncompassClusterPK] INTEGER, [RelatedKmbPK] INTEGER, [RelatedEncompassClusterPK] INTEGER, [RelatedEventId] TEXT, [AccumulatedVehicleKilometers] REAL, [DistanceKilometers] REAL, [OdometerKilometers] REAL, [EngineHours] REAL, [Latitude] REAL, [Longitude] REAL, [LatitudeStatusCode] TEXT, [LongitudeStatusCode] TEXT, [Geolocation] TEXT, [DriversLocationDescription] TEXT, [DiagnosticCode] TEXT, [EldMalfunctionIndicatorStatus] INTEGER, [DriverDataDiagnosticEventIndicatorStatus] INTEGER, [RuleSet] INTEGER, [EventDataCheck] TEXT, [LogRemark] TEXT, [TractorNumber] TEXT, [TrailerNumber] TEXT, [TrailerPlate] TEXT, [VehiclePlate] TEXT, [ShipmentInfo] TEXT, [EditDurationSeconds] INTEGER, [IsManuallyEditedByKMBUser] INTEGER, [UnidentifiedEventStatus] INTEGER, [UnidentifiedEventConfidenceLevel] INTEGER, [UnidentifiedEventSuggestedDriver] TEXT, [IsReassignEvent] INTEGER, [IsSubmitted] INTEGER)",
            "CREATE TABLE [EmployeeLog] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [UserKey] INTEGER, [LogDate] TEXT, [LogSourceStatusEnum] INTEGER, [HasReturnedToLocation] INTEGER, [DriverType] INTEGER, [Ruleset] INTEGER, [Timezone] INTEGER, [MobileStartTimestamp] TEXT, [MobileEndTimestamp] TEXT, [MobileRecordedDistance] REAL, [MobileEobrIdentifier] TEXT, [IsShortHaulExceptionUsed] INTEGER, [WeeklyResetStartTimestamp] TEXT, [CanadaDeferralType] INTEGER, [IsHaulingExplosives] INTEGER, [IsExemptFrom30MinBreakRequirement] INTEGER, [IsWeeklyResetUsed] INTEGER, [IsWeeklyResetUsedOverridden] INTEGER, [IsOperatesSpecificVehiclesForOilfield] INTEGER, [IsNonCDLShortHaulExceptionUsed] INTEGER, [ExemptLogType] INTEGER, [IsCertified] INTEGER, [IsExemptFromELDUse] INTEGER, [EldIdentifier] TEXT)",
            "CREATE TABLE [User] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [EmployeeId] TEXT, [EmployeeCode] TEXT, [CompanyKey] INTEGER, [Name] TEXT, [FirstName] TEXT, [LastName] TEXT, [UserName] TEXT, [PasswordHash] TEXT, [Salt] TEXT, [Pin] TEXT, [LicenseClass] INTEGER, [LicenseNumber] TEXT, [LicenseState] TEXT, [HireDate] TEXT, [TerminationDate] TEXT, [LastLogin] TEXT, [DisplayName] TEXT, [DotNumber] TEXT, [Phone] TEXT, [Email] TEXT, [Address] TEXT, [TimeZone] TEXT, [CostCenter] TEXT, [Department] TEXT, [HomeTerminal] TEXT, [Language] TEXT, [Enabled] INTEGER, [HomeTerminalCity] TEXT, [HomeTerminalState] TEXT, [HomeTerminalZipCode] TEXT, [CarrierName] TEXT, [IsAuthenticated] INTEGER, [PersonalConveyanceAllowed] INTEGER, [YardMoveAllowed] INTEGER, [HaulingExplosives] INTEGER, [MobileExemptLogAllowed] INTEGER, [EldExempt] INTEGER, [HomeTerminalAddressLine1] TEXT, [HomeTerminalAddressLine2] TEXT, [PrincipalPlaceAddressLine1] TEXT, [PrincipalPlaceAddressLine2] TEXT, [PrincipalPlaceCity] TEXT, [PrincipalPlaceState] TEXT, [PrincipalPlaceZipCode] TEXT)",
            "CREATE TABLE [DataUsage] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [DeviceId] TEXT, [UsageDate] TEXT, [TransmittedBytes] INTEGER, [ReceivedBytes] INTEGER)",
            "CREATE TABLE [DataTransferMechanismStatus] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [Id] TEXT, [CreatedDate] TEXT, [DueDate] TEXT, [CompletedDate] TEXT, [IsSuccessful] INTEGER)",
            "CREATE TABLE [Company] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [DmoCompanyName] TEXT, [CompanyId] TEXT, [DmoUsername] TEXT, [DmoPasswordEncrypt] TEXT, [DailyLogStartTime] TEXT, [LogPurgeDayCount] INTEGER, [EobrSleepModeMinutes] INTEGER, [EobrDataCollectionRateSeconds] INTEGER, [AllowDriversCompleteDVIR] INTEGER, [GeneratePreTripDVIRWithDefectAlert] INTEGER, [ActivationCode] TEXT, [DriverStartDistance] REAL, [DriverStopMinutes] INTEGER, [MaxAcceptableSpeed] REAL, [MaxAcceptableTach] INTEGER, [HardBrakeDecelerationSpeed] REAL, [MultipleUsersAllowed] INTEGER, [DriveStartSpeed] INTEGER, [MandateDrivingStopTimeMinutes] INTEGER, [IsSelralinEnabled] INTEGER, [IsMotionPictureEnabled] INTEGER, [IsAutoAssignUnIdentifiedEvents] INTEGER, [IsVideoIntegrationEnabled] INTEGER)",
            "CREATE TABLE [FuelPurchase] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [InvoiceNumber] TEXT, [StateCode] TEXT, [City] TEXT, [TractorNumber] TEXT, [VendorName] TEXT, [FuelAmount] REAL, [FuelCost] REAL, [PurchaseDate] TEXT, [FuelClassification] INTEGER, [FuelUnit] INTEGER, [IsSubmitted] INTEGER DEFAULT 0)",
            "CREATE TABLE [EmployeeLogWithProvisions] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [EmployeeCode] TEXT, [LogDate] TEXT, [StartTime] TEXT, [EndTime] TEXT, [TotalDistance] REAL, [TractorNumber] TEXT, [ProvisionTypeEnum] INTEGER, [LogKey] INTEGER, [EmployeeLogEldEventKey] INTEGER)",
            "CREATE TABLE [EmployeeRule] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [IsShortHaulException] INTEGER, [Is34HourResetAllowed] INTEGER, [DrivingStartDistanceMiles] REAL, [DrivingStopTimeMinutes] INTEGER, [IsHaulingExplosivesAllowed] INTEGER, [IsHaulingExplosivesDefault] INTEGER, [IsOperatesSpecificVehiclesForOilField] INTEGER, [IsPersonalConveyanceAllowed] INTEGER, [IsHyrailAllowed] INTEGER, [IsNonRegDrivingAllowed] INTEGER, [IsMobileExemptLogAllowed] INTEGER, [IsExemptFrom30MinBreakRequirement] INTEGER, [IsPersonalConveyanceLimited] INTEGER, [PersonalConveyanceDistanceLimit] REAL, [PersonalConveyanceTimeLimit] INTEGER, [DistanceUnits] TEXT, [ExemptFromEldUse] INTEGER, [ExemptFromEldUseComment] TEXT, [DriveStartSpeed] INTEGER, [MandateDrivingStopTimeMinutes] INTEGER, [YardMoveAllowed] INTEGER, [EmployeeId] TEXT, [HomeTerminalTimeZone] INTEGER, [DriverType] INTEGER, [RulesetType] INTEGER, [DataProfile] INTEGER, [ExemptLogType] INTEGER, [InternationalCDRuleset] INTEGER, [InternationalUSRuleset] INTEGER, [AdditionalRulesets] TEXT, [HoursOfServiceSource] INTEGER, [DriverManagementProfile] INTEGER)",
            "CREATE TABLE [LogCheckerComplianceDates] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [ItemEnum] INTEGER, [Description] TEXT, [ComplianceDate] TEXT, [ComplianceEndDate] TEXT)",
            "CREATE TABLE [UnassignedDrivingPeriod] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [Id] TEXT, [EncompassId] TEXT, [EobrIdentifier] TEXT, [EobrSerialNumber] TEXT, [StartTime] TEXT, [StopTime] TEXT, [Distance] REAL, [StartOdometer] REAL, [StopOdometer] REAL, [IsClaimed] INTEGER, [IsSubmitted] INTEGER DEFAULT 0)",
            "CREATE TABLE [EmployeeLogRevision] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [EmployeeCode] TEXT, [EmployeeLogDate] TEXT, [RevisionType] INTEGER)",
            "CREATE TABLE [LogTeamDriver] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [EmployeeId] TEXT, [EmployeeCode] TEXT, [DisplayName] TEXT, [KmbUsername] TEXT, [StartTime] TEXT, [EndTime] TEXT, [EmployeeLogKey] INTEGER)",
            "CREATE TABLE [LocationCode] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [Code] TEXT, [Location] TEXT, [UserId] INTEGER)",
            "CREATE TABLE [LogRemarkItem] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [Name] TEXT, [Description] TEXT, [ItemEnum] INTEGER, [Active] INTEGER, [LkupLogRemarkId] TEXT, [ChangeDate] TEXT)",
            "CREATE TABLE [EobrConfiguration] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [SerialNumber] TEXT, [TractorNumber] TEXT, [Vin] TEXT, [DashboardOdometer] REAL, [EobrOdometer] REAL, [DataCollectionRate] INTEGER, [FirmwareVersion] TEXT, [HardBrakeThreshold] REAL, [Generation] INTEGER, [OdometerCalibrationDate] TEXT, [SleepModeMinutes] INTEGER, [SpeedometerThreshold] REAL, [TachometerThreshold] INTEGER, [ClockSyncOffset] INTEGER, [ClockSyncDateUtc] TEXT, [LastEobrTimeReferenceUtc] TEXT, [LastUnidentifiedEventSequenceIdNumber] INTEGER)",
            "CREATE TABLE [ApplicationState] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [SequenceNumber] INTEGER)",
            "CREATE TABLE [LogFailureReport] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [EmployeeLogKey] INTEGER)",
            "CREATE TABLE [RoutePosition] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [DriverId] TEXT, [EobrSerialNumber] TEXT, [UnitNumber] TEXT, [GpsTimestamp] TEXT, [Latitude] REAL, [Longitude] REAL, [Odometer] REAL, [IsSubmitted] INTEGER DEFAULT 0)",
            "CREATE TABLE [TripRecord] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [SerialNumber] TEXT, [EmployeeId] TEXT, [TractorNumber] TEXT, [TrailerNumber] TEXT, [Timestamp] TEXT, [RecordStatus] INTEGER, [IsSubmitted] INTEGER)",
            "CREATE TABLE [EventDataRecord] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [SerialNumber] TEXT, [EmployeeId] TEXT, [EobrTimestamp] TEXT, [Value] TEXT, [RecordStatus] INTEGER, [IsSubmitted] INTEGER)",
            "CREATE TABLE [SelralinEventRecord] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [TimestampUtc] TEXT, [SerialNumber] TEXT, [EventType] INTEGER, [EventValue] INTEGER, [EventCategory] INTEGER, [EventDateTime] TEXT, [DriverId] INTEGER, [HosDataKey] INTEGER, [VersionName] TEXT)",
            "CREATE TABLE [SelralinHOSData] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [TimestampUtc] TEXT, [Latitude] REAL, [Longitude] REAL, [Speed] REAL, [Rpm] REAL, [Odometer] REAL, [RawOdometer] REAL, [TripOdometer] REAL, [EngineHours] REAL, [TripSeconds] REAL, [GpsLatched] INTEGER, [Moving] INTEGER, [DriverId] INTEGER, [SerialNumber] TEXT)",
            "CREATE TABLE [EobrDiagnosticCommand] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [DmoCommandId] TEXT, [Command] TEXT, [EobrSerialNumber] TEXT, [Result] TEXT, [CompletedDate] TEXT)",
            "CREATE TABLE [EldRegistrationInfo] ([Key] INTEGER PRIMARY KEY AUTOINCREMENT, [EldName] TEXT, [ModelNumber] TEXT, [EldIdentifier] TEXT, [SoftwareVersion] TEXT, [RegistrationId] TEXT, [ProviderName] TEXT, [Status] TEXT, [ApprovalDate] TEXT, [CertificationDate] TEXT, [LastChangeDate] TEXT)",
    };

    /**
     * Set by getInstance and cleared by reset, which are the only places that touch it. Both are
     * static synchronized and so lock the class: one thread's check-then-create cannot interleave
     * with another thread's, or with a reset.
     */
    private static DatabaseHelper instance;

    /**
     * Private, so getInstance is the only way a helper is made. The constructor opens nothing; the
     * file is opened or created on the first getWritableDatabase or getReadableDatabase call.
     */
    private DatabaseHelper(Context context) {
        // The null CursorFactory gives SQLite's default cursors; name and version go to
        // SQLiteOpenHelper, which compares the version with the file's user_version on each open.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /** The one helper of the app, on the application context of SessionState. */
    public static synchronized DatabaseHelper getInstance() {
        // Builds the helper on first use. SessionState.appContext must be set by then: if it is
        // null, getApplicationContext throws NullPointerException, instance stays null, and the
        // next call tries again.
        if (instance == null) {
            // The application context is kept rather than whatever Context appContext holds, so
            // this static helper never holds on to a destroyed activity.
            instance = new DatabaseHelper(SessionState.appContext.getApplicationContext());
        }
        // Every later call returns this same helper until reset clears it.
        return instance;
    }

    /** Closes the database and forgets the helper (a new application context opens it again). */
    public static synchronized void reset() {
        // With no helper there is nothing to close, so a second reset in a row does nothing.
        if (instance != null) {
            // Closes the helper's open database. A Repository still holding that SQLiteDatabase
            // sees isOpen() false on its next openDatabase and calls getInstance again, which
            // builds a new helper on the same file.
            instance.close();
            // Cleared so that the next getInstance reads SessionState.appContext afresh instead of
            // reusing this helper.
            instance = null;
        }
    }

    /**
     * SQLiteOpenHelper calls this inside a transaction, the first time it opens a file whose
     * user_version is 0, that is, a new file; opens after that skip it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only [FuelPurchase], [UnassignedDrivingPeriod] and [RoutePosition] give IsSubmitted a
        // DEFAULT 0. In every other table, an insert whose ContentValues leave IsSubmitted out
        // stores NULL, and a query testing IsSubmitted = 0 does not match that row.
        for (String table : TABLES) {
            // A statement that fails throws SQLException out of onCreate and out of the
            // getWritableDatabase that caused it. The transaction then rolls back and user_version
            // stays 0, so the next open runs onCreate from the start. Each [Key] INTEGER PRIMARY
            // KEY AUTOINCREMENT column is the table's rowid, the value Repository.insertValues
            // gets from insertOrThrow. AUTOINCREMENT also makes SQLite keep sqlite_sequence, so a
            // deleted key is never reused: after rows 1 to 3 and deleting row 3, the next insert
            // gets 4.
            db.execSQL(table);
        }
    }

    /**
     * Called when the file's stored version is below DATABASE_VERSION. The body changes nothing,
     * so the tables and rows stay as they were and only the stored version is raised.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
