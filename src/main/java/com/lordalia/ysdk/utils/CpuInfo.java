/*
 * Gathers CPU details from kernel text files: getCpu parses /proc/cpuinfo into a Cpu holder, and
 * getMaxCpu turns cpu0's maximum frequency into GHz text. Both catch read errors, so callers get
 * an empty Cpu or "0" instead of an exception.
 */
package com.lordalia.ysdk.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取 /proc/cpuinfo 与 cpu0 的最高频率
 */
public class CpuInfo {
    private static CpuInfo instance;

    public static CpuInfo getInstance() {
        if (instance == null) {
            instance = new CpuInfo();
        }
        return instance;
    }

    public Cpu getCpu() {
        Cpu cpu = new Cpu();
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines have the form "key : value"; lines without a colon, such as blank
                // separators, are skipped, e.g. "processor\t: 3" gives key "processor" and value
                // "3".
                int index = line.indexOf(':');
                if (index < 0) continue;
                String key = line.substring(0, index).trim();
                String value = line.substring(index + 1).trim();
                // Keys match case-sensitively, so lower-case "processor" adds one core index per
                // line while "Processor" or "model name" sets the model; when a key repeats, the
                // last line wins.
                if (key.equals("processor")) {
                    cpu.cpuCores.add(value);
                } else if (key.equals("Hardware")) {
                    cpu.hardware = value;
                } else if (key.equals("model name") || key.equals("Processor")) {
                    cpu.processor = value;
                }
            }
            reader.close();
        } catch (Exception e) {
            LOG.i("CpuInfo", "read cpuinfo error:" + e.getMessage());
        }
        return cpu;
    }

    /**
     * cpu0 最高频率，单位 GHz，读不到为 0
     */
    public String getMaxCpu() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            long khz = Long.parseLong(reader.readLine().trim());
            reader.close();
            // The file holds kHz, e.g. 1800000 / 1000000 = 1.8, formatted with two decimals as
            // "1.80".
            return String.format("%.2f", khz / 1000000f);
        } catch (Exception e) {
            return "0";
        }
    }

    public static class Cpu {
        private String hardware = "";
        private String processor = "";
        private final List<String> cpuCores = new ArrayList<>();

        public String getHardware() {
            return hardware;
        }

        public String getProcessor() {
            return processor;
        }

        public List getCpuCores() {
            return cpuCores;
        }
    }
}
