package kurt.w2;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int slide_in=0x7f040000;
        public static final int slide_out=0x7f040001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int shape_1=0x7f020001;
        public static final int shape_2=0x7f020002;
        public static final int shape_3=0x7f020003;
        public static final int shape_4=0x7f020004;
        public static final int shape_5=0x7f020005;
    }
    public static final class id {
        public static final int Button01=0x7f070000;
        public static final int Button02=0x7f070001;
        public static final int Button03=0x7f070002;
        public static final int Button04=0x7f070003;
        public static final int Button05=0x7f070004;
        public static final int Button06=0x7f070008;
        public static final int Widget=0x7f07000a;
        public static final int image1=0x7f07000b;
        public static final int text=0x7f070009;
        public static final int toggleButton1=0x7f070005;
        public static final int toggleButton2=0x7f070006;
        public static final int toggleButton3=0x7f070007;
    }
    public static final class layout {
        public static final int config=0x7f030000;
        public static final int font=0x7f030001;
        public static final int widget=0x7f030002;
    }
    public static final class string {
        public static final int Button01=0x7f060002;
        public static final int Button02=0x7f060003;
        public static final int Button03=0x7f060004;
        public static final int Button04=0x7f060005;
        public static final int Button05=0x7f060006;
        public static final int Button06=0x7f06000d;
        public static final int FarbeAuswaehlen=0x7f06000f;
        public static final int FarbeAuswaehlenText=0x7f06000e;
        public static final int NoAlarmClock=0x7f060010;
        public static final int config_name=0x7f060001;
        public static final int laden=0x7f060011;
        public static final int toggleButton1off=0x7f06000a;
        public static final int toggleButton1on=0x7f060007;
        public static final int toggleButton2off=0x7f06000b;
        public static final int toggleButton2on=0x7f060008;
        public static final int toggleButton3off=0x7f06000c;
        public static final int toggleButton3on=0x7f060009;
        public static final int widget_name=0x7f060000;
    }
    public static final class xml {
        public static final int widget=0x7f050000;
    }
}
