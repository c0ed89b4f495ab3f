/*
 * Local database record of one blood-pressure reading. All fields are boxed, so any column can be
 * null, and the class has no logic beyond constructors and accessors.
 */
package enuo.device.model;

/**
 * Entity mapped to table "BLOOD_PRESSURE".
 */
public class BloodPressure {

    private Long id;
    private String uid;
    private Integer type;
    private Integer bloodPressureHigh;
    private Integer bloodPressureLow;
    private Integer heartRate;
    private Integer updateState;
    private Integer dataType;
    /**
     * Long, while the server model uses primitive long seconds for the same names; converting null
     * to long throws on unboxing.
     */
    private Long timeFlag;
    private Long checkTimeFlag;
    /**
     * String, unlike the long ids in server replies.
     */
    private String serverId;

    /**
     * Leaves every field null.
     */
    public BloodPressure() {
    }

    public BloodPressure(Long id) {
        this.id = id;
    }

    /**
     * Parameters follow field declaration order; several are Integer or Long side by side, so
     * swapped arguments still compile.
     */
    public BloodPressure(Long id, String uid, Integer type, Integer bloodPressureHigh, Integer bloodPressureLow, Integer heartRate, Integer updateState, Integer dataType, Long timeFlag, Long checkTimeFlag, String serverId) {
        this.id = id;
        this.uid = uid;
        this.type = type;
        this.bloodPressureHigh = bloodPressureHigh;
        this.bloodPressureLow = bloodPressureLow;
        this.heartRate = heartRate;
        this.updateState = updateState;
        this.dataType = dataType;
        this.timeFlag = timeFlag;
        this.checkTimeFlag = checkTimeFlag;
        this.serverId = serverId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getBloodPressureHigh() {
        return bloodPressureHigh;
    }

    public void setBloodPressureHigh(Integer bloodPressureHigh) {
        this.bloodPressureHigh = bloodPressureHigh;
    }

    public Integer getBloodPressureLow() {
        return bloodPressureLow;
    }

    public void setBloodPressureLow(Integer bloodPressureLow) {
        this.bloodPressureLow = bloodPressureLow;
    }

    public Integer getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(Integer heartRate) {
        this.heartRate = heartRate;
    }

    public Integer getUpdateState() {
        return updateState;
    }

    public void setUpdateState(Integer updateState) {
        this.updateState = updateState;
    }

    public Integer getDataType() {
        return dataType;
    }

    public void setDataType(Integer dataType) {
        this.dataType = dataType;
    }

    public Long getTimeFlag() {
        return timeFlag;
    }

    public void setTimeFlag(Long timeFlag) {
        this.timeFlag = timeFlag;
    }

    public Long getCheckTimeFlag() {
        return checkTimeFlag;
    }

    public void setCheckTimeFlag(Long checkTimeFlag) {
        this.checkTimeFlag = checkTimeFlag;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }
}
