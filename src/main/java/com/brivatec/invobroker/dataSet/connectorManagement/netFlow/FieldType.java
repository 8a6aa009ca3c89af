/*
 * Maps numeric flow field type codes to a display name and a byte width, using two arrays indexed
 * by code and filled once in static initializers. getName and getLength read those arrays, and
 * getType turns a name or a raw code back into a valid code. Codes without an entry keep the array
 * defaults: a null name and length 0. Every lookup range-checks against FIELD_COUNT first.
 * Out-of-range input therefore yields a sentinel ("not found", 0 or -1) instead of an exception.
 */
package com.brivatec.invobroker.dataSet.connectorManagement.netFlow;

public class FieldType {

    /**
     * Codes run from 1 to 86 with gaps at 43–47, 51–59 and 65–69, and code 0 is unused. Each value
     * is also an index into NAME and LENGTH, so adding a field means setting it in both arrays.
     */
    public static int IN_BYTES = 1;
    public static int IN_PKTS = 2;
    public static int FLOWS = 3;
    public static int PROTOCOL = 4;
    public static int SRC_TOS = 5;
    public static int TCP_FLAGS = 6;
    public static int L4_SRC_PORT = 7;
    public static int IPV4_SRC_ADDR = 8;
    public static int SRC_MASK = 9;
    public static int INPUT_SNMP = 10;
    public static int L4_DST_PORT = 11;
    public static int IPV4_DST_ADDR = 12;
    public static int DST_MASK = 13;
    public static int OUTPUT_SNMP = 14;
    public static int IPV4_NEXT_HOP = 15;
    public static int SRC_AS = 16;
    public static int DST_AS = 17;
    public static int BGP_IPV4_NEXT_HOP = 18;
    public static int MUL_DST_PKTS = 19;
    public static int MUL_DST_BYTES = 20;
    public static int LAST_SWITCHED = 21;
    public static int FIRST_SWITCHED = 22;
    public static int OUT_BYTES = 23;
    public static int OUT_PKTS = 24;
    public static int MIN_PKT_LNGTH = 25;
    public static int MAX_PKT_LNGTH = 26;
    public static int IPV6_SRC_ADDR = 27;
    public static int IPV6_DST_ADDR = 28;
    public static int IPV6_SRC_MASK = 29;
    public static int IPV6_DST_MASK = 30;
    public static int IPV6_FLOW_LABEL = 31;
    public static int ICMP_TYPE = 32;
    public static int MUL_IGMP_TYPE = 33;
    public static int SAMPLING_INTERVAL = 34;
    public static int SAMPLING_ALGORITHM = 35;
    public static int FLOW_ACTIVE_TIMEOUT = 36;
    public static int FLOW_INACTIVE_TIMEOUT = 37;
    public static int ENGINE_TYPE = 38;
    public static int ENGINE_ID = 39;
    public static int TOTAL_BYTES_EXP = 40;
    public static int TOTAL_PKTS_EXP = 41;
    public static int TOTAL_FLOWS_EXP = 42;
    public static int FLOW_SAMPLER_ID = 48;
    public static int FLOW_SAMPLER_MODE = 49;
    public static int FLOW_SAMPLER_RANDOM_INTERVAL = 50;
    public static int IP_PROTOCOL_VERSION = 60;
    public static int DIRECTION = 61;
    public static int IPV6_NEXT_HOP = 62;
    public static int BGP_IPV6_NEXT_HOP = 63;
    public static int IPV6_OPTION_HEADERS = 64;
    public static int MPLS_LABEL_1 = 70;
    public static int MPLS_LABEL_2 = 71;
    public static int MPLS_LABEL_3 = 72;
    public static int MPLS_LABEL_4 = 73;
    public static int MPLS_LABEL_5 = 74;
    public static int MPLS_LABEL_6 = 75;
    public static int MPLS_LABEL_7 = 76;
    public static int MPLS_LABEL_8 = 77;
    public static int MPLS_LABEL_9 = 78;
    public static int MPLS_LABEL_10 = 79;
    public static int IN_DST_MAC = 80;
    public static int OUT_SRC_MAC = 81;
    public static int IF_NAME = 82;
    public static int IF_DESC = 83;
    public static int SAMPLER_NAME = 84;
    public static int IN_PERMANENT_BYTES = 85;
    public static int IN_PERMANENT_PKTS = 86;

    /**
     * Must stay exactly one above the highest code (86 → 87), because both arrays are sized from
     * it. A code of 87 or more would overflow the arrays during class initialization and make the
     * class unusable. It must also be declared before NAME and LENGTH, since their sizes are read
     * from it when the class initializes.
     */
    private static int FIELD_COUNT = 87;


    /**
     * Indexed directly by field code. Gap entries stay null, and getType relies on those nulls to
     * reject codes that have no name.
     */
    private static String[] NAME = new String[FIELD_COUNT];
    static {
        NAME[IN_BYTES] = "IN_BYTES";
        NAME[IN_PKTS] = "IN_PKTS";
        NAME[FLOWS] = "FLOWS";
        NAME[PROTOCOL] = "PROTOCOL";
        NAME[SRC_TOS] = "SRC_TOS";
        NAME[TCP_FLAGS] = "TCP_FLAGS";
        NAME[L4_SRC_PORT] = "L4_SRC_PORT";
        NAME[IPV4_SRC_ADDR] = "IPV4_SRC_ADDR";
        NAME[SRC_MASK] = "SRC_MASK";
        NAME[INPUT_SNMP] = "INPUT_SNMP";
        NAME[L4_DST_PORT] = "L4_DST_PORT";
        NAME[IPV4_DST_ADDR] = "IPV4_DST_ADDR";
        NAME[DST_MASK] = "DST_MASK";
        NAME[OUTPUT_SNMP] = "OUTPUT_SNMP";
        NAME[IPV4_NEXT_HOP] = "IPV4_NEXT_HOP";
        NAME[SRC_AS] = "SRC_AS";
        NAME[DST_AS] = "DST_AS";
        NAME[BGP_IPV4_NEXT_HOP] = "BGP_IPV4_NEXT_HOP";
        NAME[MUL_DST_PKTS] = "MUL_DST_PKTS";
        NAME[MUL_DST_BYTES] = "MUL_DST_BYTES";
        NAME[LAST_SWITCHED] = "LAST_SWITCHED";
        NAME[FIRST_SWITCHED] = "FIRST_SWITCHED";
        NAME[OUT_BYTES] = "OUT_BYTES";
        NAME[OUT_PKTS] = "OUT_PKTS";
        NAME[MIN_PKT_LNGTH] = "MIN_PKT_LNGTH";
        NAME[MAX_PKT_LNGTH] = "MAX_PKT_LNGTH";
        NAME[IPV6_SRC_ADDR] = "IPV6_SRC_ADDR";
        NAME[IPV6_DST_ADDR] = "IPV6_DST_ADDR";
        NAME[IPV6_SRC_MASK] = "IPV6_SRC_MASK";
        NAME[IPV6_DST_MASK] = "IPV6_DST_MASK";
        NAME[IPV6_FLOW_LABEL] = "IPV6_FLOW_LABEL";
        NAME[ICMP_TYPE] = "ICMP_TYPE";
        NAME[MUL_IGMP_TYPE] = "MUL_IGMP_TYPE";
        NAME[SAMPLING_INTERVAL] = "SAMPLING_INTERVAL";
        NAME[SAMPLING_ALGORITHM] = "SAMPLING_ALGORITHM";
        NAME[FLOW_ACTIVE_TIMEOUT] = "FLOW_ACTIVE_TIMEOUT";
        NAME[FLOW_INACTIVE_TIMEOUT] = "FLOW_INACTIVE_TIMEOUT";
        NAME[ENGINE_TYPE] = "ENGINE_TYPE";
        NAME[ENGINE_ID] = "ENGINE_ID";
        NAME[TOTAL_BYTES_EXP] = "TOTAL_BYTES_EXP";
        NAME[TOTAL_PKTS_EXP] = "TOTAL_PKTS_EXP";
        NAME[TOTAL_FLOWS_EXP] = "TOTAL_FLOWS_EXP";
        NAME[FLOW_SAMPLER_ID] = "FLOW_SAMPLER_ID";
        NAME[FLOW_SAMPLER_MODE] = "FLOW_SAMPLER_MODE";
        NAME[FLOW_SAMPLER_RANDOM_INTERVAL] = "FLOW_SAMPLER_RANDOM_INTERVAL";
        NAME[IP_PROTOCOL_VERSION] = "IP_PROTOCOL_VERSION";
        NAME[DIRECTION] = "DIRECTION";
        NAME[IPV6_NEXT_HOP] = "IPV6_NEXT_HOP";
        NAME[BGP_IPV6_NEXT_HOP] = "BGP_IPV6_NEXT_HOP";
        NAME[IPV6_OPTION_HEADERS] = "IPV6_OPTION_HEADERS";
        NAME[MPLS_LABEL_1] = "MPLS_LABEL_1";
        NAME[MPLS_LABEL_2] = "MPLS_LABEL_2";
        NAME[MPLS_LABEL_3] = "MPLS_LABEL_3";
        NAME[MPLS_LABEL_4] = "MPLS_LABEL_4";
        NAME[MPLS_LABEL_5] = "MPLS_LABEL_5";
        NAME[MPLS_LABEL_6] = "MPLS_LABEL_6";
        NAME[MPLS_LABEL_7] = "MPLS_LABEL_7";
        NAME[MPLS_LABEL_8] = "MPLS_LABEL_8";
        NAME[MPLS_LABEL_9] = "MPLS_LABEL_9";
        NAME[MPLS_LABEL_10] = "MPLS_LABEL_10";
        NAME[IN_DST_MAC] = "IN_DST_MAC";
        NAME[OUT_SRC_MAC] = "OUT_SRC_MAC";
        NAME[IF_NAME] = "IF_NAME";
        NAME[IF_DESC] = "IF_DESC";
        NAME[SAMPLER_NAME] = "SAMPLER_NAME";
        NAME[IN_PERMANENT_BYTES] = "IN_PERMANENT_BYTES";
        NAME[IN_PERMANENT_PKTS] = "IN_PERMANENT_PKTS";
    }

    /**
     * Fixed byte width of each field's value, indexed like NAME. Some examples: a port takes 2
     * bytes, an IPv4 address 4, a MAC address 6, an MPLS label 3 and an IPv6 address 16.
     */
    private static int[] LENGTH = new int[FIELD_COUNT];
    static {
        LENGTH[IN_BYTES] = 4;
        LENGTH[IN_PKTS] = 4;
        LENGTH[FLOWS] = 4;
        LENGTH[PROTOCOL] = 1;
        LENGTH[SRC_TOS] = 1;
        LENGTH[TCP_FLAGS] = 1;
        LENGTH[L4_SRC_PORT] = 2;
        LENGTH[IPV4_SRC_ADDR] = 4;
        LENGTH[SRC_MASK] = 1;
        LENGTH[INPUT_SNMP] = 2;
        LENGTH[L4_DST_PORT] = 2;
        LENGTH[IPV4_DST_ADDR] = 4;
        LENGTH[DST_MASK] = 1;
        LENGTH[OUTPUT_SNMP] = 2;
        LENGTH[IPV4_NEXT_HOP] = 4;
        LENGTH[SRC_AS] = 2;
        LENGTH[DST_AS] = 2;
        LENGTH[BGP_IPV4_NEXT_HOP] = 4;
        LENGTH[MUL_DST_PKTS] = 4;
        LENGTH[MUL_DST_BYTES] = 4;
        LENGTH[LAST_SWITCHED] = 4;
        LENGTH[FIRST_SWITCHED] = 4;
        LENGTH[OUT_BYTES] = 4;
        LENGTH[OUT_PKTS] = 4;
        LENGTH[MIN_PKT_LNGTH] = 2;
        LENGTH[MAX_PKT_LNGTH] = 2;
        LENGTH[IPV6_SRC_ADDR] = 16;
        LENGTH[IPV6_DST_ADDR] = 16;
        LENGTH[IPV6_SRC_MASK] = 1;
        LENGTH[IPV6_DST_MASK] = 1;
        LENGTH[IPV6_FLOW_LABEL] = 3;
        LENGTH[ICMP_TYPE] = 2;
        LENGTH[MUL_IGMP_TYPE] = 1;
        LENGTH[SAMPLING_INTERVAL] = 4;
        LENGTH[SAMPLING_ALGORITHM] = 1;
        LENGTH[FLOW_ACTIVE_TIMEOUT] = 2;
        LENGTH[FLOW_INACTIVE_TIMEOUT] = 2;
        LENGTH[ENGINE_TYPE] = 1;
        LENGTH[ENGINE_ID] = 1;
        LENGTH[TOTAL_BYTES_EXP] = 4;
        LENGTH[TOTAL_PKTS_EXP] = 4;
        LENGTH[TOTAL_FLOWS_EXP] = 4;
        LENGTH[FLOW_SAMPLER_ID] = 1;
        LENGTH[FLOW_SAMPLER_MODE] = 1;
        LENGTH[FLOW_SAMPLER_RANDOM_INTERVAL] = 4;
        LENGTH[IP_PROTOCOL_VERSION] = 1;
        LENGTH[DIRECTION] = 1;
        LENGTH[IPV6_NEXT_HOP] = 16;
        LENGTH[BGP_IPV6_NEXT_HOP] = 16;
        LENGTH[IPV6_OPTION_HEADERS] = 4;
        LENGTH[MPLS_LABEL_1] = 3;
        LENGTH[MPLS_LABEL_2] = 3;
        LENGTH[MPLS_LABEL_3] = 3;
        LENGTH[MPLS_LABEL_4] = 3;
        LENGTH[MPLS_LABEL_5] = 3;
        LENGTH[MPLS_LABEL_6] = 3;
        LENGTH[MPLS_LABEL_7] = 3;
        LENGTH[MPLS_LABEL_8] = 3;
        LENGTH[MPLS_LABEL_9] = 3;
        LENGTH[MPLS_LABEL_10] = 3;
        LENGTH[IN_DST_MAC] = 6;
        LENGTH[OUT_SRC_MAC] = 6;
        // These three are set to 0, the same value the gap codes keep by default. getLength alone
        // cannot tell them apart from an unassigned code.
        LENGTH[IF_NAME] = 0;
        LENGTH[IF_DESC] = 0;
        LENGTH[SAMPLER_NAME] = 0;
        LENGTH[IN_PERMANENT_BYTES] = 4;
        LENGTH[IN_PERMANENT_PKTS] = 4;
    }

    /**
     * Returns the display name for a code. For example, getName(61) gives "DIRECTION" and
     * getName(0) or getName(87) gives "not found". A gap code inside the range, such as 45,
     * returns null rather than "not found".
     */
    public static String getName(int pField){
        if ( pField >= 1 && pField < FIELD_COUNT)
            return NAME[pField];
        else
            return "not found";
    }


    /**
     * Reverse lookup from a name to its code, for example "in_bytes" → 1. It returns 0 for null
     * input or a name with no match.
     */
    public static int getType(String pField){
        if ( pField == null )
            return 0;
        // A linear scan over all 86 slots, matching without regard to case. It skips null gap
        // entries so that equalsIgnoreCase is never called on null. Names are unique, so the first
        // hit is the only one.
        for (int i = 1; i < FIELD_COUNT; i++) {
            if (NAME[i] != null && NAME[i].equalsIgnoreCase(pField))
                return i;
        }
        return 0;
    }

    /**
     * Validates a raw code and returns it unchanged only if it has a name. For example,
     * getType(61) gives 61, while getType(45), a gap, and getType(100), out of range, both give 0.
     */
    public static int getType(int pField){
        if ( pField >= 1 && pField < FIELD_COUNT ) {
            if ( NAME[pField] == null )
                return 0;
            return pField;
        }
        else
            return 0;
    }

    /**
     * @return -1 if no length, else value
     */
    public static int getLength(int pField){
        // Only codes outside 1–86 produce -1. Inside the range, gap codes and the three
        // variable-text fields all return 0.
        if ( pField >= 1 && pField < FIELD_COUNT ) 
            return LENGTH[pField];
        else
            return -1;
    }


}
