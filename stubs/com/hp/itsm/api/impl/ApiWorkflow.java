/*
 * Заглушка: наряд (workorder) сервера HP OpenView Service Desk. Поля - из затравки; длительности и
 * остатки, которых нет в затравке, вычисляются из дат (номера дней).
 */
package com.hp.itsm.api.impl;

import com.hp.itsm.api.interfaces.*;

public class ApiWorkflow implements IWorkorder {

    final ApiEntity entity;

    ApiWorkflow(ApiEntity entity) {
        this.entity = entity;
    }

    private Object value(String name, Class<?> type) {
        Object v = entity.value(name, type);
        if (v != null)
            return v;
        double now = System.currentTimeMillis() / 86400000d + 25569;
        if (name.equals("ActualDuration"))
            return diff(getActualFinish(), getActualStart());
        if (name.equals("PlanDuration"))
            return diff(getPlanFinish(), getPlanStart());
        if (name.equals("ActualOpenDuration"))
            return diff(getActualFinish(), getRegistrationDate());
        if (name.equals("RegistrationDate"))
            return getRegistration() == null ? null : getRegistration().getCreated();
        if (name.equals("RemainUntilDeadline"))
            return diff(getDeadline(), Double.valueOf(now));
        if (name.equals("RemainDuration"))
            return getActualFinish() != null ? Double.valueOf(0) : diff(getPlanFinish(), Double.valueOf(now));
        return null;
    }

    private static Double diff(Double to, Double from) {
        return to == null || from == null ? null : Double.valueOf(to.doubleValue() - from.doubleValue());
    }

    public String toString() {
        return "Workorder[" + getID() + "]";
    }

    public Long getID() { return (Long) value("ID", Long.class); }
    public IWorkorderStatus getStatus() { return (IWorkorderStatus) value("Status", IWorkorderStatus.class); }
    public String getDescription() { return (String) value("Description", String.class); }
    public String getInformation() { return (String) value("Information", String.class); }
    public IAssignment getAssignment() { return (IAssignment) value("Assignment", IAssignment.class); }
    public IRegistration getRegistration() { return (IRegistration) value("Registration", IRegistration.class); }
    public IWorkOrderCalcType getAppliedCalendar() { return (IWorkOrderCalcType) value("AppliedCalendar", IWorkOrderCalcType.class); }
    public IWorkorderCategory getCategory() { return (IWorkorderCategory) value("Category", IWorkorderCategory.class); }
    public ILocalizableItem getStatusServiceToday() { return (ILocalizableItem) value("StatusServiceToday", ILocalizableItem.class); }
    public IImpact getImpact() { return (IImpact) value("Impact", IImpact.class); }
    public ITemplate getTemplate() { return (ITemplate) value("Template", ITemplate.class); }
    public IWorkorderClosureCode getClosureCode() { return (IWorkorderClosureCode) value("ClosureCode", IWorkorderClosureCode.class); }
    public IFolder getFolder() { return (IFolder) value("Folder", IFolder.class); }
    public IPerson getApprovalInitiator() { return (IPerson) value("ApprovalInitiator", IPerson.class); }
    public IPerson getEnteredByPerson() { return (IPerson) value("EnteredByPerson", IPerson.class); }
    public IPerson getRequestor() { return (IPerson) value("Requestor", IPerson.class); }
    public IPerson getWorkorderPerson1() { return (IPerson) value("WorkorderPerson1", IPerson.class); }
    public IPerson getWOInitiator() { return (IPerson) value("WOInitiator", IPerson.class); }
    public IPerson getWOPrevAssignee() { return (IPerson) value("WOPrevAssignee", IPerson.class); }
    public Double getActualCost() { return (Double) value("ActualCost", Double.class); }
    public Double getActualCostAlternative() { return (Double) value("ActualCostAlternative", Double.class); }
    public Double getActualDuration() { return (Double) value("ActualDuration", Double.class); }
    public Double getActualFinish() { return (Double) value("ActualFinish", Double.class); }
    public Double getActualOpenDuration() { return (Double) value("ActualOpenDuration", Double.class); }
    public Double getActualStart() { return (Double) value("ActualStart", Double.class); }
    public Double getRegistrationDate() { return (Double) value("RegistrationDate", Double.class); }
    public Double getEarlyStart() { return (Double) value("EarlyStart", Double.class); }
    public Double getEarlyFinish() { return (Double) value("EarlyFinish", Double.class); }
    public Double getEstimatedFinish() { return (Double) value("EstimatedFinish", Double.class); }
    public Double getLateStart() { return (Double) value("LateStart", Double.class); }
    public Double getLateFinish() { return (Double) value("LateFinish", Double.class); }
    public Double getPlanStart() { return (Double) value("PlanStart", Double.class); }
    public Double getPlanFinish() { return (Double) value("PlanFinish", Double.class); }
    public Double getDeadline() { return (Double) value("Deadline", Double.class); }
    public Double getWorkorderDate1() { return (Double) value("WorkorderDate1", Double.class); }
    public Double getWorkorderDate2() { return (Double) value("WorkorderDate2", Double.class); }
    public Double getWorkorderDate3() { return (Double) value("WorkorderDate3", Double.class); }
    public Double getWorkorderDate4() { return (Double) value("WorkorderDate4", Double.class); }
    public Double getWorkorderDate5() { return (Double) value("WorkorderDate5", Double.class); }
    public Double getWorkorderDate6() { return (Double) value("WorkorderDate6", Double.class); }
    public Double getWorkorderDate7() { return (Double) value("WorkorderDate7", Double.class); }
    public Double getWorkorderDate8() { return (Double) value("WorkorderDate8", Double.class); }
    public Double getWorkorderDate9() { return (Double) value("WorkorderDate9", Double.class); }
    public Double getWorkorderDate10() { return (Double) value("WorkorderDate10", Double.class); }
    public Double getWorDuration1() { return (Double) value("WorDuration1", Double.class); }
    public Double getWorDuration2() { return (Double) value("WorDuration2", Double.class); }
    public Double getWoCalculatedDatetime1() { return (Double) value("WoCalculatedDatetime1", Double.class); }
    public Double getWoCalculatedDatetime2() { return (Double) value("WoCalculatedDatetime2", Double.class); }
    public Double getWoCalculatedDuration1() { return (Double) value("WoCalculatedDuration1", Double.class); }
    public Double getWoCalculatedDuration2() { return (Double) value("WoCalculatedDuration2", Double.class); }
    public Double getWoCalculatedNumber1() { return (Double) value("WoCalculatedNumber1", Double.class); }
    public Double getWoCalculatedNumber2() { return (Double) value("WoCalculatedNumber2", Double.class); }
    public Double getWorkorderNumber1() { return (Double) value("WorkorderNumber1", Double.class); }
    public Double getWorkorderNumber2() { return (Double) value("WorkorderNumber2", Double.class); }
    public Double getWorkorderNumber3() { return (Double) value("WorkorderNumber3", Double.class); }
    public Double getWorkorderNumber4() { return (Double) value("WorkorderNumber4", Double.class); }
    public Double getWorkorderNumber5() { return (Double) value("WorkorderNumber5", Double.class); }
    public Double getWorkorderNumber6() { return (Double) value("WorkorderNumber6", Double.class); }
    public Double getWorkorderNumber7() { return (Double) value("WorkorderNumber7", Double.class); }
    public Double getWorkorderNumber8() { return (Double) value("WorkorderNumber8", Double.class); }
    public Double getWorkorderNumber9() { return (Double) value("WorkorderNumber9", Double.class); }
    public Double getWorkorderNumber10() { return (Double) value("WorkorderNumber10", Double.class); }
    public String getWor4k1() { return (String) value("Wor4k1", String.class); }
    public String getWor4k2() { return (String) value("Wor4k2", String.class); }
    public String getWor4k3() { return (String) value("Wor4k3", String.class); }
    public String getWor4k4() { return (String) value("Wor4k4", String.class); }
    public String getWor4k5() { return (String) value("Wor4k5", String.class); }
    public String getWorkorderText1() { return (String) value("WorkorderText1", String.class); }
    public String getWorkorderText2() { return (String) value("WorkorderText2", String.class); }
    public String getWorkorderText3() { return (String) value("WorkorderText3", String.class); }
    public String getWorkorderText4() { return (String) value("WorkorderText4", String.class); }
    public String getWorkorderText5() { return (String) value("WorkorderText5", String.class); }
    public String getWorkorderText6() { return (String) value("WorkorderText6", String.class); }
    public String getWorkorderText7() { return (String) value("WorkorderText7", String.class); }
    public String getWorkorderText8() { return (String) value("WorkorderText8", String.class); }
    public String getWorkorderText9() { return (String) value("WorkorderText9", String.class); }
    public String getWorkorderText10() { return (String) value("WorkorderText10", String.class); }
    public String getWorkorderText11() { return (String) value("WorkorderText11", String.class); }
    public String getWorkorderText12() { return (String) value("WorkorderText12", String.class); }
    public String getWorkorderText13() { return (String) value("WorkorderText13", String.class); }
    public String getWorkorderText14() { return (String) value("WorkorderText14", String.class); }
    public String getWorkorderText15() { return (String) value("WorkorderText15", String.class); }
    public String getWorkorderText16() { return (String) value("WorkorderText16", String.class); }
    public String getWorkorderText17() { return (String) value("WorkorderText17", String.class); }
    public String getWorkorderText18() { return (String) value("WorkorderText18", String.class); }
    public String getWorkorderText19() { return (String) value("WorkorderText19", String.class); }
    public String getWorkorderText20() { return (String) value("WorkorderText20", String.class); }
    public String getWorkorderText21() { return (String) value("WorkorderText21", String.class); }
    public String getWorkorderText22() { return (String) value("WorkorderText22", String.class); }
    public String getWorkorderText23() { return (String) value("WorkorderText23", String.class); }
    public String getWorkorderText24() { return (String) value("WorkorderText24", String.class); }
    public String getWorkorderText25() { return (String) value("WorkorderText25", String.class); }
    public String getWorkorderText64kB() { return (String) value("WorkorderText64kB", String.class); }
    public String getWorShorttext1() { return (String) value("WorShorttext1", String.class); }
    public String getWorShorttext2() { return (String) value("WorShorttext2", String.class); }
    public String getWorShorttext3() { return (String) value("WorShorttext3", String.class); }
    public String getWorShorttext4() { return (String) value("WorShorttext4", String.class); }
    public String getWorShorttext5() { return (String) value("WorShorttext5", String.class); }
    public String getWorShorttext6() { return (String) value("WorShorttext6", String.class); }
    public String getWorShorttext7() { return (String) value("WorShorttext7", String.class); }
    public String getWorShorttext8() { return (String) value("WorShorttext8", String.class); }
    public String getWorShorttext9() { return (String) value("WorShorttext9", String.class); }
    public String getWorShorttext10() { return (String) value("WorShorttext10", String.class); }
    public Boolean getWorBoolean1() { return (Boolean) value("WorBoolean1", Boolean.class); }
    public Boolean getWorBoolean2() { return (Boolean) value("WorBoolean2", Boolean.class); }
    public Boolean getWorBoolean3() { return (Boolean) value("WorBoolean3", Boolean.class); }
    public Boolean getWorBoolean4() { return (Boolean) value("WorBoolean4", Boolean.class); }
    public Boolean getWorBoolean5() { return (Boolean) value("WorBoolean5", Boolean.class); }
    public Boolean getWorBoolean6() { return (Boolean) value("WorBoolean6", Boolean.class); }
    public Boolean getWorBoolean7() { return (Boolean) value("WorBoolean7", Boolean.class); }
    public Boolean getWorBoolean8() { return (Boolean) value("WorBoolean8", Boolean.class); }
    public Boolean getWorBoolean9() { return (Boolean) value("WorBoolean9", Boolean.class); }
    public Boolean getWorBoolean10() { return (Boolean) value("WorBoolean10", Boolean.class); }
    public Boolean getWorBoolean11() { return (Boolean) value("WorBoolean11", Boolean.class); }
    public Boolean getWorBoolean12() { return (Boolean) value("WorBoolean12", Boolean.class); }
    public Boolean getWorBoolean13() { return (Boolean) value("WorBoolean13", Boolean.class); }
    public Boolean getWorBoolean14() { return (Boolean) value("WorBoolean14", Boolean.class); }
    public Boolean getWorBoolean15() { return (Boolean) value("WorBoolean15", Boolean.class); }
    public ILocalizableItem getbaseitservice() { return (ILocalizableItem) value("baseitservice", ILocalizableItem.class); }
    public ILocalizableItem gettypeworkhierarchy() { return (ILocalizableItem) value("typeworkhierarchy", ILocalizableItem.class); }
    public ILocalizableItem gettypeworks() { return (ILocalizableItem) value("typeworks", ILocalizableItem.class); }
    public ILocalizableItem getUpdateCMDBStatus() { return (ILocalizableItem) value("UpdateCMDBStatus", ILocalizableItem.class); }
    public ILocalizableItem getWorkorderCode1() { return (ILocalizableItem) value("WorkorderCode1", ILocalizableItem.class); }
    public ILocalizableItem getWorkorderCode2() { return (ILocalizableItem) value("WorkorderCode2", ILocalizableItem.class); }
    public ILocalizableItem getWorkorderCode3() { return (ILocalizableItem) value("WorkorderCode3", ILocalizableItem.class); }
    public ILocalizableItem getWorkorderCode4() { return (ILocalizableItem) value("WorkorderCode4", ILocalizableItem.class); }
    public ILocalizableItem getWorkorderCode5() { return (ILocalizableItem) value("WorkorderCode5", ILocalizableItem.class); }
    public ILocalizableItem getWorkorderCode6() { return (ILocalizableItem) value("WorkorderCode6", ILocalizableItem.class); }
    public ILocalizableItem getWorkorderCode7() { return (ILocalizableItem) value("WorkorderCode7", ILocalizableItem.class); }
    public ILocalizableItem getWorkorderCode8() { return (ILocalizableItem) value("WorkorderCode8", ILocalizableItem.class); }
    public ILocalizableItem getWorkorderCode9() { return (ILocalizableItem) value("WorkorderCode9", ILocalizableItem.class); }
    public ILocalizableItem getWorkorderCode10() { return (ILocalizableItem) value("WorkorderCode10", ILocalizableItem.class); }
    public ILocalizableItem getWorkordercode11() { return (ILocalizableItem) value("Workordercode11", ILocalizableItem.class); }
    public ILocalizableItem getWorkordercode12() { return (ILocalizableItem) value("Workordercode12", ILocalizableItem.class); }
    public ILocalizableItem getWorkordercode13() { return (ILocalizableItem) value("Workordercode13", ILocalizableItem.class); }
    public ILocalizableItem getWorkordercode14() { return (ILocalizableItem) value("Workordercode14", ILocalizableItem.class); }
    public ILocalizableItem getWorkordercode15() { return (ILocalizableItem) value("Workordercode15", ILocalizableItem.class); }
    public ILocalizableItem getWorkordercode16() { return (ILocalizableItem) value("Workordercode16", ILocalizableItem.class); }
    public ILocalizableItem getWorkordercode17() { return (ILocalizableItem) value("Workordercode17", ILocalizableItem.class); }
    public ILocalizableItem getWorkordercode18() { return (ILocalizableItem) value("Workordercode18", ILocalizableItem.class); }
    public ILocalizableItem getWorkordercode19() { return (ILocalizableItem) value("Workordercode19", ILocalizableItem.class); }
    public ILocalizableItem getWorkordercode20() { return (ILocalizableItem) value("Workordercode20", ILocalizableItem.class); }
    public Double getMaximumDuration() { return (Double) value("MaximumDuration", Double.class); }
    public Double getPlanDuration() { return (Double) value("PlanDuration", Double.class); }
    public Double getPlannedCost() { return (Double) value("PlannedCost", Double.class); }
    public Double getPlannedCostAlternative() { return (Double) value("PlannedCostAlternative", Double.class); }
    public Double getRemainDuration() { return (Double) value("RemainDuration", Double.class); }
    public Double getRemainUntilDeadline() { return (Double) value("RemainUntilDeadline", Double.class); }
}
