/*
 * Holds the parsed VIN look-up as three lists, each filled by Gson from the answer's JSON key of
 * the same name. The nested beans write and read themselves through Parcel so they can travel in
 * Intents. Each bean's Parcel constructor must read its fields in exactly the order writeToParcel
 * writes them, and the recall and bulletin groups nest their item beans through typed lists.
 */
package com.belbelor.faslinkX2.net.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * getVinInfo's answer: the vehicle's configuration (label/value pairs), its recalls and its
 * service bulletins, each grouped by name. The beans are Parcelable: the screens pass them on in
 * Intents.
 */
public class VinInfoResponse {
    /**
     * Configuration rows; null when the answer has no "vininfo" key.
     */
    private List<VininfoBean> vininfo;
    /**
     * Recall groups, each a name and its campaigns.
     */
    private List<RecallBean> recall;
    /**
     * Filled from the JSON key "serviceBulletins", matching the field name, since no
     * SerializedName renames it.
     */
    private List<ServiceBulletinsBean> serviceBulletins;

    public List<VininfoBean> getVininfo() {
        return vininfo;
    }

    public List<RecallBean> getRecall() {
        return recall;
    }

    public List<ServiceBulletinsBean> getServiceBulletins() {
        return serviceBulletins;
    }

    /**
     * One configuration row: a label and its value.
     */
    public static class VininfoBean implements Parcelable {
        private String label;
        private String value;

        /**
         * Reads label then value, the order writeToParcel writes them; swapping either side would
         * swap the two fields after a round trip.
         */
        protected VininfoBean(Parcel in) {
            label = in.readString();
            value = in.readString();
        }

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(label);
            dest.writeString(value);
        }

        /**
         * 0 because none of the beans here hold file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The Creator that Parcel and Intent extras use to rebuild the bean; newArray backs typed
         * array reads.
         */
        public static final Creator<VininfoBean> CREATOR = new Creator<VininfoBean>() {
            @Override
            public VininfoBean createFromParcel(Parcel in) {
                return new VininfoBean(in);
            }

            @Override
            public VininfoBean[] newArray(int size) {
                return new VininfoBean[size];
            }
        };
    }

    /**
     * A named group of recall campaigns.
     */
    public static class RecallBean implements Parcelable {
        private String name;
        private List<DataBean> data;

        /**
         * Reads the name before the list, as writeToParcel writes them.
         */
        protected RecallBean(Parcel in) {
            name = in.readString();
            // Pairs with writeTypedList below: it reads the count, then builds each campaign with
            // DataBean.CREATOR. A null list, written as a count of -1, comes back null.
            data = in.createTypedArrayList(DataBean.CREATOR);
        }

        public String getName() {
            return name;
        }

        public List<DataBean> getData() {
            return data;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            // Each campaign is flattened by its own writeToParcel after the name, so the group's
            // read order is the name, then the list.
            dest.writeTypedList(data);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<RecallBean> CREATOR = new Creator<RecallBean>() {
            @Override
            public RecallBean createFromParcel(Parcel in) {
                return new RecallBean(in);
            }

            @Override
            public RecallBean[] newArray(int size) {
                return new RecallBean[size];
            }
        };

        /** One recall campaign. */
        public static class DataBean implements Parcelable {
            /**
             * All six fields are strings kept as the answer gives them, dates included, with no
             * parsing.
             */
            private String nhtsaCampaignNumber;
            private String reportReceivedDate;
            private String consequence;
            private String correctiveAction;
            private String subject;
            private String summary;

            /**
             * Reads the six fields in the same order writeToParcel writes them; adding a field
             * means adding it at the same place on both sides.
             */
            protected DataBean(Parcel in) {
                nhtsaCampaignNumber = in.readString();
                reportReceivedDate = in.readString();
                consequence = in.readString();
                correctiveAction = in.readString();
                subject = in.readString();
                summary = in.readString();
            }

            public String getNhtsaCampaignNumber() {
                return nhtsaCampaignNumber;
            }

            public String getReportReceivedDate() {
                return reportReceivedDate;
            }

            public String getConsequence() {
                return consequence;
            }

            public String getCorrectiveAction() {
                return correctiveAction;
            }

            public String getSubject() {
                return subject;
            }

            public String getSummary() {
                return summary;
            }

            /**
             * Writes in the order the Parcel constructor reads.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(nhtsaCampaignNumber);
                dest.writeString(reportReceivedDate);
                dest.writeString(consequence);
                dest.writeString(correctiveAction);
                dest.writeString(subject);
                dest.writeString(summary);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Used by RecallBean to rebuild each campaign from its typed list.
             */
            public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
                @Override
                public DataBean createFromParcel(Parcel in) {
                    return new DataBean(in);
                }

                @Override
                public DataBean[] newArray(int size) {
                    return new DataBean[size];
                }
            };
        }
    }

    /**
     * A named group of service bulletins, built like RecallBean but over DataBeanX items.
     */
    public static class ServiceBulletinsBean implements Parcelable {
        private String name;
        private List<DataBeanX> data;

        protected ServiceBulletinsBean(Parcel in) {
            name = in.readString();
            // Must use DataBeanX.CREATOR, the item type that writeTypedList writes below;
            // RecallBean's DataBean would misread the fields.
            data = in.createTypedArrayList(DataBeanX.CREATOR);
        }

        public String getName() {
            return name;
        }

        public List<DataBeanX> getData() {
            return data;
        }

        /**
         * Writes the name first, then the bulletins, each written by DataBeanX.writeToParcel.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeTypedList(data);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ServiceBulletinsBean> CREATOR = new Creator<ServiceBulletinsBean>() {
            @Override
            public ServiceBulletinsBean createFromParcel(Parcel in) {
                return new ServiceBulletinsBean(in);
            }

            @Override
            public ServiceBulletinsBean[] newArray(int size) {
                return new ServiceBulletinsBean[size];
            }
        };

        /** One service bulletin. */
        public static class DataBeanX implements Parcelable {
            /**
             * Four strings kept as the answer gives them, with the date unparsed.
             */
            private String manufacturerCommunicationNumber;
            private String communicationDate;
            private String description;
            private String summary;

            /**
             * Reads number, date, description, then summary, the order writeToParcel uses.
             */
            protected DataBeanX(Parcel in) {
                manufacturerCommunicationNumber = in.readString();
                communicationDate = in.readString();
                description = in.readString();
                summary = in.readString();
            }

            public String getManufacturerCommunicationNumber() {
                return manufacturerCommunicationNumber;
            }

            public String getCommunicationDate() {
                return communicationDate;
            }

            public String getDescription() {
                return description;
            }

            public String getSummary() {
                return summary;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(manufacturerCommunicationNumber);
                dest.writeString(communicationDate);
                dest.writeString(description);
                dest.writeString(summary);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Used by ServiceBulletinsBean to rebuild each bulletin from its typed list.
             */
            public static final Creator<DataBeanX> CREATOR = new Creator<DataBeanX>() {
                @Override
                public DataBeanX createFromParcel(Parcel in) {
                    return new DataBeanX(in);
                }

                @Override
                public DataBeanX[] newArray(int size) {
                    return new DataBeanX[size];
                }
            };
        }
    }
}
