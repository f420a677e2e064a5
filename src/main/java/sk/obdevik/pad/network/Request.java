/*
 * Plain data holders for a report submission: a device id, one Report, a list of Base64 image
 * strings and a debug email that has a default value. Report groups a list of Type flags, a
 * reporter, a location, a description, an address, car fields and a time, each held by a small
 * nested class. When an instance goes through RestRequests.post, Gson uses each field name as its
 * JSON key and each enum constant's name as its value. Renaming a field therefore changes what is
 * sent.
 */
package sk.obdevik.pad.network;

import java.util.ArrayList;

import sk.obdevik.pad.activities.Description;

public class Request {
    String deviceId;
    Report report;
    ArrayList<Image> images;
    /**
     * Prefilled with a fixed default that stays unless setDebugEmail replaces it.
     */
    String debugEmail = "debug@mail.example";

    public String getDeviceId() {
        return deviceId;
    }

    public Report getReport() {
        return report;
    }

    public ArrayList<Image> getImages() {
        return images;
    }

    public String getDebugEmail() {
        return debugEmail;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setReport(Report report) {
        this.report = report;
    }

    public void setImages(ArrayList<Image> images) {
        this.images = images;
    }

    public void setDebugEmail(String debugEmail) {
        this.debugEmail = debugEmail;
    }

    public static class Report {
        /**
         * Twelve constants whose names match the flag columns that ActivitiesFragment reads.
         */
        public static enum Type {
            CIAROSLEPEC,
            ZAHRADKAR,
            SIMULANT,
            ZEBRA,
            CHODEC,
            IGNORANT,
            PARKOVAC,
            BRANKAR,
            BLOKER,
            CESTAR,
            KRIVAK,
            ZASTAVOVAC;

        }

        /**
         * A list, not a set, so adding the same label twice stores the type twice.
         */
        ArrayList<Type> typeSet = new ArrayList<>();
        Reporter reporter;
        Location location;
        String description;
        Address address;
        String car;
        String carId;
        long time;

        public static class Location {
            double lat;
            double lon;
            double accuracy;

            public double getLat() {
                return lat;
            }

            public double getLon() {
                return lon;
            }

            public double getAccuracy() {
                return accuracy;
            }

            public void setLat(double lat) {
                this.lat = lat;
            }

            public void setLon(double lon) {
                this.lon = lon;
            }

            public void setAccuracy(double accuracy) {
                this.accuracy = accuracy;
            }
        }

        public static class Address {
            String street;
            String city;
            String country;

            public String getStreet() {
                return street;
            }

            public String getCity() {
                return city;
            }

            public String getCountry() {
                return country;
            }

            public void setStreet(String street) {
                this.street = street;
            }

            public void setCity(String city) {
                this.city = city;
            }

            public void setCountry(String country) {
                this.country = country;
            }
        }

        public static class Reporter {
            String nick;
            String email;
            public String getNick() {
                return nick;
            }

            public String getEmail() {
                return email;
            }

            public void setNick(String nick) {
                this.nick = nick;
            }

            public void setEmail(String email) {
                this.email = email;
            }
        }

        /**
         * Maps a display label to a constant by exact, case-sensitive comparison. The labels are
         * distinct, so at most one branch adds. For example, "Zebra" adds ZEBRA, while "zebra", an
         * unknown label or null adds nothing.
         */
        public void addType(String type){
            if("Čiaroslepec".equals(type)){
                this.typeSet.add(Type.CIAROSLEPEC);
            }
            if("Záhradkár".equals(type)){
                this.typeSet.add(Type.ZAHRADKAR);
            }
            if("Simulant".equals(type)){
                this.typeSet.add(Type.SIMULANT);
            }
            if("Zebra".equals(type)){
                this.typeSet.add(Type.ZEBRA);
            }
            if("Chodec".equals(type)){
                this.typeSet.add(Type.CHODEC);
            }
            if("Ignorant".equals(type)){
                this.typeSet.add(Type.IGNORANT);
            }
            if("Parkovač".equals(type)){
                this.typeSet.add(Type.PARKOVAC);
            }
            if("Brankár".equals(type)){
                this.typeSet.add(Type.BRANKAR);
            }
            if("Bloker".equals(type)){
                this.typeSet.add(Type.BLOKER);
            }
            if("Cestár".equals(type)){
                this.typeSet.add(Type.CESTAR);
            }
            if("Krivák".equals(type)){
                this.typeSet.add(Type.KRIVAK);
            }
            if("Zastavovač".equals(type)){
                this.typeSet.add(Type.ZASTAVOVAC);
            }


        }

        public void setTime(long time){
            this.time = time;
        }

        /**
         * Replaces the whole list. Passing null makes later addType and getIndications calls throw
         * NullPointerException.
         */
        public void setTypeSet(ArrayList<Type> typeSet) {
            this.typeSet = typeSet;
        }


        public void setLocation(Location location) {
            this.location = location;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setAddress(Address address) {
            this.address = address;
        }

        public void setCarId(String carId) {
            this.carId = carId;
        }

        public void setReporter(Reporter reporter) {
            this.reporter = reporter;
        }

        public void setCar(String car) {
            this.car = car;
        }

        public long getTime(){
            return this.time;
        }

        public ArrayList<Type> getTypeSet() {
            return typeSet;
        }


        // comma-separated descriptions, first letter kept, rest lower-cased; empty with no types
        public String getIndications(){
            StringBuilder sb = new StringBuilder();
            for(Report.Type type : this.getTypeSet()) {
               // Every description is followed by ", ", and the last one is cut off below.
               sb.append(Description.getDescription(type)+", ");
            }
            // For descriptions "Abc" and "Def", the builder holds "Abc, Def, ". The result is then
            // "A" plus "bc, def", which gives "Abc, def".
            return sb.length() == 0 ? "" : sb.substring(0,1)+sb.substring(1, sb.length()-2).toLowerCase();
        }

        public Location getLocation() {
            return location;
        }

        public String getDescription() {
            return description;
        }

        public Address getAddress() {
            return address;
        }

        public String getCarId() {
            return carId;
        }

        public Reporter getReporter() {
            return reporter;
        }

        public String getCar() {
            return car;
        }
    }

    /**
     * Holds one picture's Base64 text.
     */
    public static class Image {
        String base64;

        public String getBase64() {
            return base64;
        }

        public void setBase64(String base64) {
            this.base64 = base64;
        }
    }
}
