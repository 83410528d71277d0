/*
 * Parses step text into an ordered list of tag/value pairs that keeps duplicates, lets callers
 * read or replace values by tag and occurrence, and writes the list back out. The text constructor
 * requires tag 9 first. toStepString recomputes that tag's value from the rest of the fields,
 * while toString(separator) prints the list as stored. Repeating groups such as parties are read
 * by position, relying on each party id being followed directly by its role.
 */
package com.galnevel.fea.dataflow.omsflow.step;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StepMsg {

    public static class PartyEntry {
        private String partyId;

        private String partyRole;

        public String getPartyId() {
            return partyId;
        }

        public void setPartyId(String partyId) {
            this.partyId = partyId;
        }

        public String getPartyRole() {
            return partyRole;
        }

        public void setPartyRole(String partyRole) {
            this.partyRole = partyRole;
        }
    }

    /**
     * Order matters: it is the wire order, tag 9 sits at index 0, and party id and role pairs are
     * found by adjacency.
     */
    private List<Map.Entry<String, String>> entryList;

    /**
     * Leaves the list empty, so toStepString and toString throw on an instance built this way.
     */
    public StepMsg() {
        entryList = new ArrayList<>();
    }


    public StepMsg(String text) throws RuntimeException {
        entryList = new ArrayList<>();
        // String.split drops trailing empty pieces, so a final 0x01 after the last field adds no
        // entry.
        String[] res = text.split(StepConstant.STEP_SEPARATOR);
        for (String s : res) {
            // Every field must split into exactly two pieces, so a value containing "=" or an
            // empty value such as "58=" is rejected with a RuntimeException.
            String[] entrys = s.split("=");
            if (entrys.length != 2) {
                throw new RuntimeException(String.format("Invalid step, tag-value{%s}", entrys));
            }
            entryList.add(new AbstractMap.SimpleEntry<>(entrys[0], entrys[1]));
        }

        if (entryList.size() == 0 || !entryList.get(0).getKey().equals(StepConstant.stepBodyLenTag)) {
            throw new RuntimeException(String.format("Invalid step, firstTag{%s}", entryList.get(0).getKey()));
        }
    }

    public void updateTag(String tag, String value) {
        updateTag(tag, value, 1);
    }

    /**
     * index counts occurrences from 1: with two tag 448 entries, index 2 replaces the second. If
     * the tag occurs fewer times, or index is below 1, nothing changes.
     */
    public void updateTag(String tag, String value, int index) {
        for (int i = 0; i < entryList.size(); i++) {
            Map.Entry<String, String> entry = entryList.get(i);
            if (entry.getKey().equals(tag) && --index == 0) {
                entryList.set(i, new AbstractMap.SimpleEntry<>(entry.getKey(), value));
                break;
            }
        }
    }

    /**
     * Uses the same 1-based occurrence count as updateTag; returns null when that occurrence does
     * not exist.
     */
    public String getTagValue(String tag, int index) {
        for (Map.Entry<String, String> entry : entryList) {
            if (entry.getKey().equals(tag) && --index == 0) {
                return entry.getValue();
            }
        }
        return null;
    }

    public String getTagValue(String tag) {
        return getTagValue(tag, 1);
    }

    /**
     * Returns the matching entries in wire order, or an empty list when the tag is absent.
     */
    public List<Map.Entry<String, String>> getTagAll(String tag) {
        List<Map.Entry<String, String>> res = new ArrayList<>();
        entryList.forEach((entry) -> {
            if (entry.getKey().equals(tag)) {
                res.add(entry);
            }
        });
        return res;
    }

    /**
     * Returns the first 448/452 pair whose role equals partyRole, or null if none does; a 448 not
     * followed by 452 throws.
     */
    public PartyEntry getPartyEntry(String partyRole) throws RuntimeException {
        for (int i = 0; i < entryList.size(); i++) {
            Map.Entry<String, String> entry = entryList.get(i);
            if (entry.getKey().equals(StepConstant.pbuPartyIdTag)) {
                Map.Entry<String, String> entryRole = entryList.get(++i);
                if (!entryRole.getKey().equals(StepConstant.pbuPartyRoleTag)) {
                    throw new RuntimeException("not e party");
                }
                if (entryRole.getValue().equals(partyRole)) {
                    PartyEntry pe = new PartyEntry();
                    pe.setPartyId(entry.getValue());
                    pe.setPartyRole(entryRole.getValue());
                    return pe;
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds the text with tag 9 set to the character count of all following fields including
     * their separators, and stores that count back into the list. For 9, 35=D, 11=AB the body is
     * 35=D plus separator (5) and 11=AB plus separator (6), so the output starts 9=11. Empty
     * values are written as a single space.
     */
    public String toStepString() throws RuntimeException {
        if (entryList.size() == 0 || !entryList.get(0).getKey().equals(StepConstant.stepBodyLenTag)) {
            throw new RuntimeException("Invalid step text2");
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < entryList.size(); i++) {
            Map.Entry<String, String> entry = entryList.get(i);
            if (entry.getValue().isEmpty()) {
                sb.append(entry.getKey()).append("=").append(" ").append(StepConstant.STEP_SEPARATOR);
                continue;
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append(StepConstant.STEP_SEPARATOR);
        }
        int stepBodyLen = sb.length();
        Map.Entry<String, String> entry = entryList.get(0);
        entryList.set(0, new AbstractMap.SimpleEntry<>(entry.getKey(), String.valueOf(stepBodyLen)));

        StringBuilder sbHead = new StringBuilder();
        sbHead.append(entry.getKey()).append("=").append(stepBodyLen).append(StepConstant.STEP_SEPARATOR);
        return sbHead.append(sb).toString();
    }

    /**
     * Unlike toStepString, prints tag 9 with its stored value and ends with a trailing separator.
     */
    public String toString(String separator) {
        if (entryList.size() == 0 || !entryList.get(0).getKey().equals(StepConstant.stepBodyLenTag)) {
            throw new RuntimeException("Invalid step text2");
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < entryList.size(); i++) {
            Map.Entry<String, String> entry = entryList.get(i);
            if (entry.getValue().isEmpty()) {
                sb.append(entry.getKey()).append("=").append(" ").append(separator);
                continue;
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append(separator);
        }
        return sb.toString();
    }
}
