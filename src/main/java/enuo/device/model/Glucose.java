/*
 * Plain entity for one row of the GLUCOSE table: a nullable Long id plus fifteen other nullable
 * fields. GlucoseDao fills it through the full constructor when reading a new row, or through the
 * setters when refreshing one. When it inserts or updates, GlucoseDao reads the entity back
 * through the getters. Any field may be null, and a null field is stored as SQL NULL rather than
 * as a default value.
 */
package enuo.device.model;

/**
 * Entity mapped to table "GLUCOSE".
 */
public class Glucose {

    /**
     * Primary key. It is null until the row is inserted, and GlucoseDao then sets it to the SQLite
     * row id.
     */
    private Long id;
    private String uid;
    private Integer type;
    /**
     * Stored in the REAL column VALUE and bound as a double.
     */
    private Double value;
    private Integer testType;
    private Integer state;
    private Integer updateState;
    private Long timeFlag;
    private Long checkTimeFlag;
    private Long time;
    private Integer code;
    private Integer dataType;
    private String dateStr;
    private String otherContent;
    /**
     * Also stored as REAL and bound as a double, like value.
     */
    private Double temperature;
    private String serverId;

    /**
     * Leaves every field null, including the id, so an insert lets SQLite choose the key.
     */
    public Glucose() {
    }

    /**
     * Sets only the key; all other fields stay null.
     */
    public Glucose(Long id) {
        this.id = id;
    }

    /**
     * Parameter order matches the column order GlucoseDao.readEntity reads, from offset 0 (id) to
     * offset 15 (serverId). Swapping two parameters of the same type here would silently mix up
     * columns.
     */
    public Glucose(Long id, String uid, Integer type, Double value, Integer testType, Integer state, Integer updateState, Long timeFlag, Long checkTimeFlag, Long time, Integer code, Integer dataType, String dateStr, String otherContent, Double temperature, String serverId) {
        this.id = id;
        this.uid = uid;
        this.type = type;
        this.value = value;
        this.testType = testType;
        this.state = state;
        this.updateState = updateState;
        this.timeFlag = timeFlag;
        this.checkTimeFlag = checkTimeFlag;
        this.time = time;
        this.code = code;
        this.dataType = dataType;
        this.dateStr = dateStr;
        this.otherContent = otherContent;
        this.temperature = temperature;
        this.serverId = serverId;
    }

    public Long getId() {
        return id;
    }

    /**
     * Also called by GlucoseDao after an insert, with the new row id.
     */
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

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public Integer getTestType() {
        return testType;
    }

    public void setTestType(Integer testType) {
        this.testType = testType;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Integer getUpdateState() {
        return updateState;
    }

    public void setUpdateState(Integer updateState) {
        this.updateState = updateState;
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

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public Integer getDataType() {
        return dataType;
    }

    public void setDataType(Integer dataType) {
        this.dataType = dataType;
    }

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public String getOtherContent() {
        return otherContent;
    }

    public void setOtherContent(String otherContent) {
        this.otherContent = otherContent;
    }

    public Double getTemperature() {
        return temperature;
    }

    public void setTemperature(Double temperature) {
        this.temperature = temperature;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }
}
