package io.realm;

import bundles.BundleItem;
import bundles.BundleRecord;
import catalog.CatalogChoice;
import catalog.CatalogEntry;
import catalog.CatalogField;
import catalog.CatalogItem;
import catalog.CatalogLabel;
import catalog.CatalogOption;
import catalog.CatalogSection;
import catalog.CatalogSectionItem;
import catalog.CatalogSetting;
import catalog.CatalogValue;
import core.CoreRecord;
import details.DetailAttribute;
import details.DetailEntry;
import details.DetailField;
import details.DetailInfo;
import details.DetailItem;
import details.DetailLabel;
import details.DetailList;
import details.DetailNote;
import details.DetailOption;
import details.DetailSummary;
import details.DetailTag;
import details.DetailValue;
import extras.ExtraItem;
import forms.Form;
import forms.FormField;
import forms.FormInfo;
import groups.Group;
import groups.GroupInfo;
import groups.GroupMember;
import groups.GroupSummary;
import io.realm.annotations.RealmModule;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import java.util.HashMap;
import java.util.Set;
import links.LinkRecord;
import listings.Listing;
import listings.ListingDetail;
import listings.ListingEntry;
import listings.ListingExtra;
import listings.ListingField;
import listings.ListingInfo;
import listings.ListingLabel;
import listings.ListingNote;
import listings.ListingOption;
import listings.ListingPair;
import listings.ListingSetting;
import listings.ListingSummary;
import listings.ListingTag;
import listings.ListingValue;
import listings.ListingValues;
import lookups.LookupDetail;
import lookups.LookupEntry;
import lookups.LookupItem;
import lookups.LookupValue;
import options.OptionChoice;
import options.OptionGroup;
import options.OptionInfo;
import sections.Section;
import sections.SectionItem;
import sections.SectionRecord;
import shared.SharedDetail;
import shared.SharedObject;
import shared.SharedValue;
import summaries.SummaryRecord;

@RealmModule
class DefaultRealmModuleMediator extends RealmProxyMediator {
    public static final Set a;

    // Builds an unmanaged copy of a managed object; copies already made are reused from the cache.
    @Override
    public final RealmModel c(RealmModel realmObject, HashMap map) {
        // Dispatch uses the superclass, so the object passed in must be an instance of a direct
        // subclass of one of the model classes listed below, as managed proxies are. An instance
        // of a model class itself has a different superclass, matches no branch and reaches the
        // exception at the end.
        Class superclass = realmObject.getClass().getSuperclass();
        boolean equals = superclass.equals(CoreRecord.class);
        // This one counter is shared by every branch below. Each branch that uses it runs a single
        // loop with it, so it still starts at 0 there. A second loop on i in the same branch would
        // start where the first one stopped and skip elements.
        int i = 0;
        if (equals) {
            G3_2 realmSource = (CoreRecord) realmObject;
            OsObjectSchemaInfo expectedInfo = F3_2.X0;
            RealmObjectProxy.CacheData cachedObject = (RealmObjectProxy.CacheData) map.get(realmSource);
            CoreRecord unmanagedObject;
            if (cachedObject == null) {
                unmanagedObject = new CoreRecord();
                // The cache entry is stored before any field is read. A chain of links that leads
                // back to this same source therefore finds the entry and gets this copy instead of
                // starting a new one, which keeps cycles from recursing forever. Depth 0 marks a
                // top-level copy.
                map.put(realmSource, new RealmObjectProxy.CacheData(0, unmanagedObject));
            } else {
                int minDepth = cachedObject.minDepth;
                RealmModel cachedModel = cachedObject.object;
                // An entry at depth 0 or less is already a full top-level copy, so it is returned
                // unchanged. A deeper entry was made while this object was reached through another
                // object. It keeps its identity but is refilled below at depth 0, so everything
                // that already points to it sees the full copy.
                if (minDepth <= 0) {
                    unmanagedObject = (CoreRecord) cachedModel;
                    // The checked cast converts the copy back to the type of the source's
                    // superclass. A cached object of another type would fail here with a
                    // ClassCastException.
                    return (RealmModel) superclass.cast(unmanagedObject);
                }
                unmanagedObject = (CoreRecord) cachedModel;
                // Lowering the depth before the fields are copied means any lookup of this source
                // later in the same call takes the early return above and does not refill the copy
                // a second time.
                cachedObject.minDepth = 0;
            }
            // The field copying starts here and runs both for a new entry and for a deeper entry
            // being refilled. It writes over every field the branch handles, so values from an
            // earlier shallow copy are replaced.
            Realm objectRealm = (Realm) ((RealmObjectProxy) realmSource).realmGet$proxyState().realm;
            unmanagedObject.b(realmSource.a());
            unmanagedObject.hf(realmSource.N4());
            unmanagedObject.l(realmSource.j());
            unmanagedObject.q9(realmSource.ud());
            unmanagedObject.N9(realmSource.x5());
            unmanagedObject.U0(realmSource.Y0());
            unmanagedObject.bc(realmSource.o6());
            unmanagedObject.le(realmSource.Ya());
            unmanagedObject.E8(realmSource.V8());
            unmanagedObject.Ub(realmSource.H7());
            unmanagedObject.h0(realmSource.g0());
            unmanagedObject.G2(realmSource.a2());
            unmanagedObject.oe(realmSource.Rg());
            unmanagedObject.Wa(realmSource.G6());
            unmanagedObject.n9(realmSource.of());
            unmanagedObject.Jc(realmSource.ya());
            unmanagedObject.d6(realmSource.Ia());
            return (RealmModel) superclass.cast(unmanagedObject);
        }
        // Types that are copied by a helper start it at depth 0, so they get a top-level copy, and
        // pass the same map so the helper's copies share the cache of this call.
        if (superclass.equals(SharedObject.class)) {
            return (RealmModel) superclass.cast(C3_2.Zh((SharedObject) realmObject, 0, map));
        }
        if (superclass.equals(SharedDetail.class)) {
            return (RealmModel) superclass.cast(z3_2.ai((SharedDetail) realmObject, 0, map));
        }
        if (superclass.equals(SharedValue.class)) {
            x3_2 realmSource = (SharedValue) realmObject;
            OsObjectSchemaInfo expectedInfo = w3_2.P;
            RealmObjectProxy.CacheData cachedObject = (RealmObjectProxy.CacheData) map.get(realmSource);
            SharedValue unmanagedObject;
            // Unlike most branches, this one has no early return. A new entry and a deeper cached
            // entry both copy the field, while a depth-0 entry is returned as it is. The result is
            // the same as with the early-return form.
            if (cachedObject == null) {
                unmanagedObject = new SharedValue();
                map.put(realmSource, new RealmObjectProxy.CacheData(0, unmanagedObject));
                Realm objectRealm = (Realm) ((RealmObjectProxy) realmSource).realmGet$proxyState().realm;
                unmanagedObject.g8(realmSource.Qd());
            } else {
                int minDepth = cachedObject.minDepth;
                RealmModel cachedModel = cachedObject.object;
                if (minDepth <= 0) {
                    unmanagedObject = (SharedValue) cachedModel;
                } else {
                    unmanagedObject = (SharedValue) cachedModel;
                    cachedObject.minDepth = 0;
                    Realm objectRealm = (Realm) ((RealmObjectProxy) realmSource).realmGet$proxyState().realm;
                    unmanagedObject.g8(realmSource.Qd());
                }
            }
            return (RealmModel) superclass.cast(unmanagedObject);
        }
        if (superclass.equals(LinkRecord.class)) {
            u3_2 realmSource = (LinkRecord) realmObject;
            OsObjectSchemaInfo expectedInfo = t3_2.N0;
            RealmObjectProxy.CacheData cachedObject = (RealmObjectProxy.CacheData) map.get(realmSource);
            LinkRecord unmanagedObject;
            if (cachedObject == null) {
                unmanagedObject = new LinkRecord();
                map.put(realmSource, new RealmObjectProxy.CacheData(0, unmanagedObject));
            } else {
                int minDepth = cachedObject.minDepth;
                RealmModel cachedModel = cachedObject.object;
                if (minDepth <= 0) {
                    unmanagedObject = (LinkRecord) cachedModel;
                    return (RealmModel) superclass.cast(unmanagedObject);
                }
                unmanagedObject = (LinkRecord) cachedModel;
                cachedObject.minDepth = 0;
            }
            Realm objectRealm = (Realm) ((RealmObjectProxy) realmSource).realmGet$proxyState().realm;
            unmanagedObject.b(realmSource.a());
            // Linked objects are copied at depth 1 through the same map, so each nested copy goes
            // into the cache for this call. A source reached twice in one call then maps to a
            // single copy.
            unmanagedObject.H3(C3_2.Zh(realmSource.A2(), 1, map));
            unmanagedObject.c(realmSource.d());
            unmanagedObject.h3(realmSource.H2());
            unmanagedObject.we(realmSource.Y8());
            unmanagedObject.t2(realmSource.J2());
            return (RealmModel) superclass.cast(unmanagedObject);
        }
        if (superclass.equals(Group.class)) {
            r3_2 realmSource = (Group) realmObject;
            OsObjectSchemaInfo expectedInfo = q3_2.W0;
            RealmObjectProxy.CacheData cachedObject = (RealmObjectProxy.CacheData) map.get(realmSource);
            Group unmanagedObject;
            if (cachedObject == null) {
                unmanagedObject = new Group();
                map.put(realmSource, new RealmObjectProxy.CacheData(0, unmanagedObject));
            } else {
                int minDepth = cachedObject.minDepth;
                RealmModel cachedModel = cachedObject.object;
                if (minDepth <= 0) {
                    unmanagedObject = (Group) cachedModel;
                    return (RealmModel) superclass.cast(unmanagedObject);
                }
                unmanagedObject = (Group) cachedModel;
                cachedObject.minDepth = 0;
            }
            Realm objectRealm = (Realm) ((RealmObjectProxy) realmSource).realmGet$proxyState().realm;
            unmanagedObject.b(realmSource.a());
            unmanagedObject.G2(realmSource.a2());
            unmanagedObject.h0(realmSource.g0());
            unmanagedObject.l(realmSource.j());
            unmanagedObject.Ke(realmSource.ke());
            unmanagedObject.H3(C3_2.Zh(realmSource.A2(), 1, map));
            // A list of plain values gets a new list filled with addAll. The copy then holds its
            // own list with the same elements rather than the managed list.
            unmanagedObject.S8(new RealmList());
            unmanagedObject.jh().addAll(realmSource.jh());
            unmanagedObject.X4(new RealmList());
            unmanagedObject.Tf().addAll(realmSource.Tf());
            unmanagedObject.h3(realmSource.H2());
            // A list of objects is rebuilt element by element in source order, and each element is
            // copied at depth 1 through the shared cache. An empty source list leaves an empty,
            // non-null list on the copy.
            RealmList sourceList = realmSource.Mf();
            RealmList unmanagedList = new RealmList();
            unmanagedObject.s5(unmanagedList);
            int size = sourceList.size();
            // The loop starts at 0 because i is not used anywhere else in this branch.
            for (; i < size; i++) {
                unmanagedList.add(h3_2.Uh((GroupMember) sourceList.get(i), 1, map));
            }
            unmanagedObject.e(realmSource.f());
            unmanagedObject.vg(realmSource.a7());
            unmanagedObject.T5(realmSource.U9());
            return (RealmModel) superclass.cast(unmanagedObject);
        }
        if (superclass.equals(GroupInfo.class)) {
            return (RealmModel) superclass.cast(n3_2.Uh((GroupInfo) realmObject, 0, map));
        }
        if (superclass.equals(GroupSummary.class)) {
            return (RealmModel) superclass.cast(k3_2.Vh((GroupSummary) realmObject, 0, map));
        }
        if (superclass.equals(GroupMember.class)) {
            return (RealmModel) superclass.cast(h3_2.Uh((GroupMember) realmObject, 0, map));
        }
        if (superclass.equals(CatalogEntry.class)) {
            return (RealmModel) superclass.cast(e3_2.Uh((CatalogEntry) realmObject, 0, map));
        }
        if (superclass.equals(CatalogValue.class)) {
            return (RealmModel) superclass.cast(Y2_2.Uh((CatalogValue) realmObject, 0, map));
        }
        if (superclass.equals(CatalogItem.class)) {
            return (RealmModel) superclass.cast(b3_2.Uh((CatalogItem) realmObject, 0, map));
        }
        if (superclass.equals(CatalogLabel.class)) {
            return (RealmModel) superclass.cast(V2_2.Uh((CatalogLabel) realmObject, 0, map));
        }
        if (superclass.equals(CatalogOption.class)) {
            return (RealmModel) superclass.cast(S2_2.Uh((CatalogOption) realmObject, 0, map));
        }
        if (superclass.equals(CatalogChoice.class)) {
            return (RealmModel) superclass.cast(P2_2.Uh((CatalogChoice) realmObject, 0, map));
        }
        if (superclass.equals(CatalogField.class)) {
            return (RealmModel) superclass.cast(J2_2.Uh((CatalogField) realmObject, 0, map));
        }
        if (superclass.equals(CatalogSetting.class)) {
            return (RealmModel) superclass.cast(M2_2.Uh((CatalogSetting) realmObject, 0, map));
        }
        if (superclass.equals(CatalogSection.class)) {
            H2_2 realmSource = (CatalogSection) realmObject;
            OsObjectSchemaInfo expectedInfo = G2_2.M0;
            RealmObjectProxy.CacheData cachedObject = (RealmObjectProxy.CacheData) map.get(realmSource);
            CatalogSection unmanagedObject;
            if (cachedObject == null) {
                unmanagedObject = new CatalogSection();
                map.put(realmSource, new RealmObjectProxy.CacheData(0, unmanagedObject));
            } else {
                int minDepth = cachedObject.minDepth;
                RealmModel cachedModel = cachedObject.object;
                if (minDepth <= 0) {
                    unmanagedObject = (CatalogSection) cachedModel;
                    return (RealmModel) superclass.cast(unmanagedObject);
                }
                unmanagedObject = (CatalogSection) cachedModel;
                cachedObject.minDepth = 0;
            }
            Realm objectRealm = (Realm) ((RealmObjectProxy) realmSource).realmGet$proxyState().realm;
            unmanagedObject.b(realmSource.a());
            unmanagedObject.s(realmSource.o());
            RealmList sourceList = realmSource.H1();
            RealmList unmanagedList = new RealmList();
            unmanagedObject.C1(unmanagedList);
            int size = sourceList.size();
            for (; i < size; i++) {
                unmanagedList.add(D2_2.Uh((CatalogSectionItem) sourceList.get(i), 1, map));
            }
            unmanagedObject.h5(realmSource.hg());
            unmanagedObject.h0(realmSource.g0());
            return (RealmModel) superclass.cast(unmanagedObject);
        }
        if (superclass.equals(CatalogSectionItem.class)) {
            return (RealmModel) superclass.cast(D2_2.Uh((CatalogSectionItem) realmObject, 0, map));
        }
        if (superclass.equals(Form.class)) {
            B2_2 realmSource = (Form) realmObject;
            OsObjectSchemaInfo expectedInfo = A2_2.X;
            RealmObjectProxy.CacheData cachedObject = (RealmObjectProxy.CacheData) map.get(realmSource);
            Form unmanagedObject;
            if (cachedObject == null) {
                unmanagedObject = new Form();
                map.put(realmSource, new RealmObjectProxy.CacheData(0, unmanagedObject));
            } else {
                int minDepth = cachedObject.minDepth;
                RealmModel cachedModel = cachedObject.object;
                if (minDepth <= 0) {
                    unmanagedObject = (Form) cachedModel;
                    return (RealmModel) superclass.cast(unmanagedObject);
                }
                unmanagedObject = (Form) cachedModel;
                cachedObject.minDepth = 0;
            }
            Realm objectRealm = (Realm) ((RealmObjectProxy) realmSource).realmGet$proxyState().realm;
            unmanagedObject.l(realmSource.j());
            RealmList sourceList = realmSource.qc();
            RealmList unmanagedList = new RealmList();
            unmanagedObject.H6(unmanagedList);
            int size = sourceList.size();
            for (; i < size; i++) {
                unmanagedList.add(u2_2.Vh((FormField) sourceList.get(i), 1, map));
            }
            return (RealmModel) superclass.cast(unmanagedObject);
        }
        if (superclass.equals(FormInfo.class)) {
            return (RealmModel) superclass.cast(x2_2.Uh((FormInfo) realmObject, 0, map));
        }
        if (superclass.equals(FormField.class)) {
            return (RealmModel) superclass.cast(u2_2.Vh((FormField) realmObject, 0, map));
        }
        if (superclass.equals(SectionRecord.class)) {
            s2_2 realmSource = (SectionRecord) realmObject;
            OsObjectSchemaInfo expectedInfo = r2_2.Z;
            RealmObjectProxy.CacheData cachedObject = (RealmObjectProxy.CacheData) map.get(realmSource);
            SectionRecord unmanagedObject;
            if (cachedObject == null) {
                unmanagedObject = new SectionRecord();
                map.put(realmSource, new RealmObjectProxy.CacheData(0, unmanagedObject));
            } else {
                int minDepth = cachedObject.minDepth;
                RealmModel cachedModel = cachedObject.object;
                if (minDepth <= 0) {
                    unmanagedObject = (SectionRecord) cachedModel;
                    return (RealmModel) superclass.cast(unmanagedObject);
                }
                unmanagedObject = (SectionRecord) cachedModel;
                cachedObject.minDepth = 0;
            }
            Realm objectRealm = (Realm) ((RealmObjectProxy) realmSource).realmGet$proxyState().realm;
            unmanagedObject.b(realmSource.a());
            unmanagedObject.c(realmSource.d());
            unmanagedObject.g2(realmSource.O3());
            unmanagedObject.jb(realmSource.ua());
            unmanagedObject.n(realmSource.t());
            return (RealmModel) superclass.cast(unmanagedObject);
        }
        if (superclass.equals(SectionItem.class)) {
            return (RealmModel) superclass.cast(o2_2.Uh((SectionItem) realmObject, 0, map));
        }
        if (superclass.equals(Section.class)) {
            m2_2 realmSource = (Section) realmObject;
            OsObjectSchemaInfo expectedInfo = l2_2.N0;
            RealmObjectProxy.CacheData cachedObject = (RealmObjectProxy.CacheData) map.get(realmSource);
            Section unmanagedObject;
            if (cachedObject == null) {
                unmanagedObject = new Section();
                map.put(realmSource, new RealmObjectProxy.CacheData(0, unmanagedObject));
            } else {
                int minDepth = cachedObject.minDepth;
                RealmModel cachedModel = cachedObject.object;
                if (minDepth <= 0) {
                    unmanagedObject = (Section) cachedModel;
                    return (RealmModel) superclass.cast(unmanagedObject);
                }
                unmanagedObject = (Section) cachedModel;
                cachedObject.minDepth = 0;
            }
            Realm objectRealm = (Realm) ((RealmObjectProxy) realmSource).realmGet$proxyState().realm;
            unmanagedObject.b(realmSource.a());
            unmanagedObject.Hh(realmSource.s9());
            unmanagedObject.Q7(realmSource.N6());
            RealmList sourceList = realmSource.W3();
            RealmList unmanagedList = new RealmList();
            unmanagedObject.Y7(unmanagedList);
            int size = sourceList.size();
            for (; i < size; i++) {
                unmanagedList.add(o2_2.Uh((SectionItem) sourceList.get(i), 1, map));
            }
            unmanagedObject.jf(o2_2.Uh(realmSource.zd(), 1, map));
            unmanagedObject.y9(o2_2.Uh(realmSource.K9(), 1, map));
            return (RealmModel) superclass.cast(unmanagedObject);
        }
        if (superclass.equals(LookupEntry.class)) {
            return (RealmModel) superclass.cast(f2_2.Vh((LookupEntry) realmObject, 0, map));
        }
        if (superclass.equals(LookupValue.class)) {
            return (RealmModel) superclass.cast(c2_2.Uh((LookupValue) realmObject, 0, map));
        }
        if (superclass.equals(LookupDetail.class)) {
            return (RealmModel) superclass.cast(Z1_2.Vh((LookupDetail) realmObject, 0, map));
        }
        if (superclass.equals(LookupItem.class)) {
            return (RealmModel) superclass.cast(i2_2.Uh((LookupItem) realmObject, 0, map));
        }
        if (superclass.equals(DetailEntry.class)) {
            return (RealmModel) superclass.cast(W1_2.Uh((DetailEntry) realmObject, 0, map));
        }
        if (superclass.equals(DetailValue.class)) {
            return (RealmModel) superclass.cast(T1_2.Uh((DetailValue) realmObject, 0, map));
        }
        if (superclass.equals(DetailSummary.class)) {
            return (RealmModel) superclass.cast(Q1_2.Vh((DetailSummary) realmObject, 0, map));
        }
        if (superclass.equals(DetailNote.class)) {
            return (RealmModel) superclass.cast(N1_2.Uh((DetailNote) realmObject, 0, map));
        }
        if (superclass.equals(DetailInfo.class)) {
            return (RealmModel) superclass.cast(K1_2.Vh((DetailInfo) realmObject, 0, map));
        }
        if (superclass.equals(DetailTag.class)) {
            return (RealmModel) superclass.cast(H1_2.Uh((DetailTag) realmObject, 0, map));
        }
        if (superclass.equals(DetailLabel.class)) {
            return (RealmModel) superclass.cast(E1_2.Uh((DetailLabel) realmObject, 0, map));
        }
        if (superclass.equals(DetailField.class)) {
            return (RealmModel) superclass.cast(B1_2.Uh((DetailField) realmObject, 0, map));
        }
        if (superclass.equals(DetailList.class)) {
            w1_2 realmSource = (DetailList) realmObject;
            OsObjectSchemaInfo expectedInfo = v1_2.M0;
            RealmObjectProxy.CacheData cachedObject = (RealmObjectProxy.CacheData) map.get(realmSource);
            DetailList unmanagedObject;
            if (cachedObject == null) {
                unmanagedObject = new DetailList();
                map.put(realmSource, new RealmObjectProxy.CacheData(0, unmanagedObject));
            } else {
                int minDepth = cachedObject.minDepth;
                RealmModel cachedModel = cachedObject.object;
                if (minDepth <= 0) {
                    unmanagedObject = (DetailList) cachedModel;
                    return (RealmModel) superclass.cast(unmanagedObject);
                }
                unmanagedObject = (DetailList) cachedModel;
                cachedObject.minDepth = 0;
            }
            Realm objectRealm = (Realm) ((RealmObjectProxy) realmSource).realmGet$proxyState().realm;
            unmanagedObject.e0(realmSource.S());
            unmanagedObject.V4(realmSource.J9());
            unmanagedObject.c(realmSource.d());
            unmanagedObject.l(realmSource.j());
            // This list of plain values is replaced with a new list before the values are added. A
            // refilled deeper entry therefore gets exactly the source's values, with nothing added
            // on top of an earlier list.
            unmanagedObject.k2(new RealmList());
            unmanagedObject.Q1().addAll(realmSource.Q1());
            return (RealmModel) superclass.cast(unmanagedObject);
        }
        if (superclass.equals(DetailOption.class)) {
            return (RealmModel) superclass.cast(y1_2.Xh((DetailOption) realmObject, 0, map));
        }
        if (superclass.equals(DetailItem.class)) {
            return (RealmModel) superclass.cast(s1_2.Uh((DetailItem) realmObject, 0, map));
        }
        if (superclass.equals(DetailAttribute.class)) {
            return (RealmModel) superclass.cast(p1_2.Uh((DetailAttribute) realmObject, 0, map));
        }
        if (superclass.equals(OptionInfo.class)) {
            return (RealmModel) superclass.cast(m1_2.Uh((OptionInfo) realmObject, 0, map));
        }
        if (superclass.equals(OptionChoice.class)) {
            return (RealmModel) superclass.cast(g1_2.Uh((OptionChoice) realmObject, 0, map));
        }
        if (superclass.equals(OptionGroup.class)) {
            k1_2 realmSource = (OptionGroup) realmObject;
            OsObjectSchemaInfo expectedInfo = j1_2.N0;
            RealmObjectProxy.CacheData cachedObject = (RealmObjectProxy.CacheData) map.get(realmSource);
            OptionGroup unmanagedObject;
            if (cachedObject == null) {
                unmanagedObject = new OptionGroup();
                map.put(realmSource, new RealmObjectProxy.CacheData(0, unmanagedObject));
            } else {
                int minDepth = cachedObject.minDepth;
                RealmModel cachedModel = cachedObject.object;
                if (minDepth <= 0) {
                    unmanagedObject = (OptionGroup) cachedModel;
                    return (RealmModel) superclass.cast(unmanagedObject);
                }
                unmanagedObject = (OptionGroup) cachedModel;
                cachedObject.minDepth = 0;
            }
            Realm objectRealm = (Realm) ((RealmObjectProxy) realmSource).realmGet$proxyState().realm;
            unmanagedObject.b(realmSource.a());
            unmanagedObject.a3(realmSource.v2());
            unmanagedObject.h(realmSource.p());
            unmanagedObject.K4(realmSource.Nh());
            unmanagedObject.o2(realmSource.T1());
            RealmList sourceList = realmSource.a1();
            RealmList unmanagedList = new RealmList();
            unmanagedObject.e1(unmanagedList);
            int size = sourceList.size();
            for (; i < size; i++) {
                unmanagedList.add(g1_2.Uh((OptionChoice) sourceList.get(i), 1, map));
            }
            return (RealmModel) superclass.cast(unmanagedObject);
        }
        if (superclass.equals(ExtraItem.class)) {
            return (RealmModel) superclass.cast(d1_2.Yh((ExtraItem) realmObject, 0, map));
        }
        if (superclass.equals(SummaryRecord.class)) {
            b1_2 realmSource = (SummaryRecord) realmObject;
            OsObjectSchemaInfo expectedInfo = a1_2.N0;
            RealmObjectProxy.CacheData cachedObject = (RealmObjectProxy.CacheData) map.get(realmSource);
            SummaryRecord unmanagedObject;
            if (cachedObject == null) {
                unmanagedObject = new SummaryRecord();
                map.put(realmSource, new RealmObjectProxy.CacheData(0, unmanagedObject));
            } else {
                int minDepth = cachedObject.minDepth;
                RealmModel cachedModel = cachedObject.object;
                if (minDepth <= 0) {
                    unmanagedObject = (SummaryRecord) cachedModel;
                    return (RealmModel) superclass.cast(unmanagedObject);
                }
                unmanagedObject = (SummaryRecord) cachedModel;
                cachedObject.minDepth = 0;
            }
            Realm objectRealm = (Realm) ((RealmObjectProxy) realmSource).realmGet$proxyState().realm;
            unmanagedObject.e(realmSource.f());
            unmanagedObject.b(realmSource.a());
            unmanagedObject.c(realmSource.d());
            unmanagedObject.s(realmSource.o());
            unmanagedObject.B3(realmSource.s2());
            unmanagedObject.U2(realmSource.C3());
            unmanagedObject.zg(realmSource.Df());
            return (RealmModel) superclass.cast(unmanagedObject);
        }
        if (superclass.equals(ListingPair.class)) {
            Y0_2 realmSource = (ListingPair) realmObject;
            OsObjectSchemaInfo expectedInfo = X0_2.U;
            RealmObjectProxy.CacheData cachedObject = (RealmObjectProxy.CacheData) map.get(realmSource);
            ListingPair unmanagedObject;
            if (cachedObject == null) {
                unmanagedObject = new ListingPair();
                map.put(realmSource, new RealmObjectProxy.CacheData(0, unmanagedObject));
                // The fields are copied in both the new-entry path and the deeper-entry path. A
                // depth-0 entry skips this and is returned as cached.
                Realm objectRealm = (Realm) ((RealmObjectProxy) realmSource).realmGet$proxyState().realm;
                unmanagedObject.F1(realmSource.s1());
                unmanagedObject.m1(realmSource.O1());
            } else {
                int minDepth = cachedObject.minDepth;
                RealmModel cachedModel = cachedObject.object;
                if (minDepth <= 0) {
                    unmanagedObject = (ListingPair) cachedModel;
                } else {
                    unmanagedObject = (ListingPair) cachedModel;
                    cachedObject.minDepth = 0;
                    Realm objectRealm = (Realm) ((RealmObjectProxy) realmSource).realmGet$proxyState().realm;
                    unmanagedObject.F1(realmSource.s1());
                    unmanagedObject.m1(realmSource.O1());
                }
            }
            return (RealmModel) superclass.cast(unmanagedObject);
        }
        if (superclass.equals(Listing.class)) {
            V0_2 realmSource = (Listing) realmObject;
            OsObjectSchemaInfo expectedInfo = U0_2.w2;
            RealmObjectProxy.CacheData cachedObject = (RealmObjectProxy.CacheData) map.get(realmSource);
            Listing unmanagedObject;
            if (cachedObject == null) {
                unmanagedObject = new Listing();
                map.put(realmSource, new RealmObjectProxy.CacheData(0, unmanagedObject));
            } else {
                int minDepth = cachedObject.minDepth;
                RealmModel cachedModel = cachedObject.object;
                if (minDepth <= 0) {
                    unmanagedObject = (Listing) cachedModel;
                    return (RealmModel) superclass.cast(unmanagedObject);
                }
                unmanagedObject = (Listing) cachedModel;
                cachedObject.minDepth = 0;
            }
            Realm objectRealm = (Realm) ((RealmObjectProxy) realmSource).realmGet$proxyState().realm;
            unmanagedObject.b(realmSource.a());
            unmanagedObject.rg(realmSource.Pe());
            unmanagedObject.U0(realmSource.Y0());
            unmanagedObject.eg(realmSource.cf());
            unmanagedObject.R3(realmSource.c2());
            unmanagedObject.L3(realmSource.m2());
            unmanagedObject.Fc(realmSource.Bg());
            unmanagedObject.Lf(realmSource.gh());
            unmanagedObject.z0(realmSource.q0());
            unmanagedObject.se(realmSource.ig());
            unmanagedObject.lc(realmSource.ge());
            unmanagedObject.e8(realmSource.K8());
            unmanagedObject.We(realmSource.Le());
            unmanagedObject.l9(realmSource.z8());
            unmanagedObject.ug(realmSource.Pg());
            unmanagedObject.be(realmSource.Kb());
            unmanagedObject.d5(realmSource.p5());
            unmanagedObject.pg(realmSource.r5());
            unmanagedObject.K1(realmSource.w1());
            unmanagedObject.q1(realmSource.z1());
            unmanagedObject.Xc(realmSource.u5());
            unmanagedObject.I3(realmSource.T2());
            unmanagedObject.f2(realmSource.y2());
            // Each link is copied separately through the cache, so if several of these links point
            // to one source object they all get one shared copy rather than separate ones.
            unmanagedObject.I2(s1_2.Uh(realmSource.P3(), 1, map));
            unmanagedObject.N2(s1_2.Uh(realmSource.x3(), 1, map));
            unmanagedObject.g1(s1_2.Uh(realmSource.b1(), 1, map));
            unmanagedObject.u3(s1_2.Uh(realmSource.y1(), 1, map));
            unmanagedObject.l2(realmSource.t3());
            unmanagedObject.p3(realmSource.X1());
            unmanagedObject.i3(realmSource.r3());
            unmanagedObject.Da(realmSource.P6());
            unmanagedObject.d3(realmSource.C2());
            RealmList entryList = realmSource.Hf();
            RealmList unmanagedEntryList = new RealmList();
            unmanagedObject.qa(unmanagedEntryList);
            int entryCount = entryList.size();
            // The first three lists in this branch use their own index variables and leave the
            // shared counter alone. Only the extras list below uses i, so i is still 0 when that
            // loop begins.
            for (int index = 0; index < entryCount; index++) {
                unmanagedEntryList.add(W1_2.Uh((DetailEntry) entryList.get(index), 1, map));
            }
            RealmList attributeList = realmSource.Sb();
            RealmList unmanagedAttributeList = new RealmList();
            unmanagedObject.B5(unmanagedAttributeList);
            int attributeCount = attributeList.size();
            for (int index = 0; index < attributeCount; index++) {
                unmanagedAttributeList.add(p1_2.Uh((DetailAttribute) attributeList.get(index), 1, map));
            }
            RealmList otherAttributeList = realmSource.N8();
            RealmList unmanagedOtherAttributeList = new RealmList();
            unmanagedObject.Va(unmanagedOtherAttributeList);
            int otherAttributeCount = otherAttributeList.size();
            for (int index = 0; index < otherAttributeCount; index++) {
                unmanagedOtherAttributeList.add(p1_2.Uh((DetailAttribute) otherAttributeList.get(index), 1, map));
            }
            // These single links are copied at depth 1 through the same cache, like the list
            // elements above. An object that appears both in a list and in one of these links
            // resolves to one copy within this call.
            unmanagedObject.M6(s1_2.Uh(realmSource.T7(), 1, map));
            unmanagedObject.m9(s1_2.Uh(realmSource.Y2(), 1, map));
            unmanagedObject.ce(s1_2.Uh(realmSource.sf(), 1, map));
            unmanagedObject.s3(s1_2.Uh(realmSource.N3(), 1, map));
            unmanagedObject.id(C0_2.Vh(realmSource.R6(), 1, map));
            unmanagedObject.e(realmSource.f());
            unmanagedObject.m(realmSource.i());
            unmanagedObject.q(realmSource.r());
            unmanagedObject.H(realmSource.v());
            unmanagedObject.L(realmSource.E());
            unmanagedObject.n(realmSource.t());
            unmanagedObject.X(realmSource.O());
            unmanagedObject.g(realmSource.k());
            unmanagedObject.I(realmSource.J());
            unmanagedObject.h(realmSource.p());
            unmanagedObject.Hd(realmSource.O7());
            unmanagedObject.x(new RealmList());
            unmanagedObject.w().addAll(realmSource.w());
            unmanagedObject.B(realmSource.D());
            unmanagedObject.P(realmSource.V());
            unmanagedObject.l0(realmSource.N());
            unmanagedObject.d0(realmSource.R());
            unmanagedObject.k0(realmSource.c0());
            unmanagedObject.z(realmSource.A());
            unmanagedObject.I0(realmSource.C0());
            RealmList extraList = realmSource.y();
            RealmList unmanagedExtraList = new RealmList();
            unmanagedObject.M(unmanagedExtraList);
            int extraCount = extraList.size();
            // i is still 0 here because no earlier loop in this branch has advanced it.
            for (; i < extraCount; i++) {
                unmanagedExtraList.add(d1_2.Yh((ExtraItem) extraList.get(i), 1, map));
            }
            unmanagedObject.E0(realmSource.u0());
            unmanagedObject.W0(realmSource.X0());
            unmanagedObject.x0(realmSource.A0());
            unmanagedObject.N0(realmSource.o0());
            unmanagedObject.H0(realmSource.O0());
            unmanagedObject.s0(realmSource.J0());
            unmanagedObject.F0(realmSource.G0());
            unmanagedObject.y0(realmSource.L0());
            unmanagedObject.D0(realmSource.R0());
            unmanagedObject.t0(realmSource.w0());
            unmanagedObject.M0(realmSource.P0());
            unmanagedObject.B0(s1_2.Uh(realmSource.p0(), 1, map));
            unmanagedObject.r0(s1_2.Uh(realmSource.K0(), 1, map));
            unmanagedObject.v0(s1_2.Uh(realmSource.Q0(), 1, map));
            unmanagedObject.V0(realmSource.S0());
            unmanagedObject.c(realmSource.d());
            unmanagedObject.n0(new RealmList());
            unmanagedObject.Z().addAll(realmSource.Z());
            unmanagedObject.F(realmSource.u());
            unmanagedObject.W(realmSource.Q());
            unmanagedObject.Y(realmSource.a0());
            unmanagedObject.U(realmSource.m0());
            unmanagedObject.b0(realmSource.j0());
            unmanagedObject.E1(realmSource.l1());
            unmanagedObject.j1(realmSource.f1());
            unmanagedObject.f0(realmSource.i0());
            unmanagedObject.K(realmSource.G());
            return (RealmModel) superclass.cast(unmanagedObject);
        }
        if (superclass.equals(ListingInfo.class)) {
            // These helpers take only the cache and no depth argument, unlike the other delegated
            // types.
            return (RealmModel) superclass.cast(R0_2.Vh((ListingInfo) realmObject, map));
        }
        if (superclass.equals(ListingDetail.class)) {
            return (RealmModel) superclass.cast(O0_2.Uh((ListingDetail) realmObject, 0, map));
        }
        if (superclass.equals(ListingOption.class)) {
            return (RealmModel) superclass.cast(L0_2.Yh((ListingOption) realmObject, map));
        }
        if (superclass.equals(ListingLabel.class)) {
            return (RealmModel) superclass.cast(I0_2.ai((ListingLabel) realmObject, map));
        }
        if (superclass.equals(ListingValue.class)) {
            return (RealmModel) superclass.cast(F0_2.Uh((ListingValue) realmObject, 0, map));
        }
        if (superclass.equals(ListingExtra.class)) {
            return (RealmModel) superclass.cast(C0_2.Vh((ListingExtra) realmObject, 0, map));
        }
        if (superclass.equals(ListingNote.class)) {
            return (RealmModel) superclass.cast(w0_2.Vh((ListingNote) realmObject, 0, map));
        }
        if (superclass.equals(ListingTag.class)) {
            return (RealmModel) superclass.cast(t0_2.Uh((ListingTag) realmObject, 0, map));
        }
        if (superclass.equals(ListingField.class)) {
            return (RealmModel) superclass.cast(z0_2.Zh((ListingField) realmObject, map));
        }
        if (superclass.equals(ListingSetting.class)) {
            return (RealmModel) superclass.cast(q0_2.Zh((ListingSetting) realmObject, map));
        }
        // The same pattern with one plain field and one list of values. The list is replaced with
        // a new one before it is filled, so a refilled entry does not keep stale elements.
        if (superclass.equals(ListingValues.class)) {
            o0 realmSource = (ListingValues) realmObject;
            OsObjectSchemaInfo expectedInfo = n0.X;
            RealmObjectProxy.CacheData cachedObject = (RealmObjectProxy.CacheData) map.get(realmSource);
            ListingValues unmanagedObject;
            if (cachedObject == null) {
                unmanagedObject = new ListingValues();
                map.put(realmSource, new RealmObjectProxy.CacheData(0, unmanagedObject));
            } else {
                int minDepth = cachedObject.minDepth;
                RealmModel cachedModel = cachedObject.object;
                if (minDepth <= 0) {
                    unmanagedObject = (ListingValues) cachedModel;
                    return (RealmModel) superclass.cast(unmanagedObject);
                }
                unmanagedObject = (ListingValues) cachedModel;
                cachedObject.minDepth = 0;
            }
            Realm objectRealm = (Realm) ((RealmObjectProxy) realmSource).realmGet$proxyState().realm;
            unmanagedObject.h0(realmSource.g0());
            unmanagedObject.R5(new RealmList());
            unmanagedObject.ad().addAll(realmSource.ad());
            return (RealmModel) superclass.cast(unmanagedObject);
        }
        if (superclass.equals(ListingEntry.class)) {
            return (RealmModel) superclass.cast(k0_2.Wh((ListingEntry) realmObject, map));
        }
        if (superclass.equals(ListingSummary.class)) {
            return (RealmModel) superclass.cast(h0_2.ii((ListingSummary) realmObject, map));
        }
        if (superclass.equals(BundleItem.class)) {
            return (RealmModel) superclass.cast(b0_2.Vh((BundleItem) realmObject, 0, map));
        }
        // Every other listed type returns above this point. Any class that is neither one of them
        // nor BundleRecord has no copy logic here and causes an exception.
        if (!superclass.equals(BundleRecord.class)) {
            throw RealmProxyMediator.getMissingProxyClassException(superclass);
        }
        // BundleRecord is the last supported type and has no guarding if, because the check just
        // above already rules out every other class.
        f0_2 realmSource = (BundleRecord) realmObject;
        OsObjectSchemaInfo expectedInfo = e0_2.S0;
        RealmObjectProxy.CacheData cachedObject = (RealmObjectProxy.CacheData) map.get(realmSource);
        BundleRecord unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new BundleRecord();
            map.put(realmSource, new RealmObjectProxy.CacheData(0, unmanagedObject));
        } else {
            int minDepth = cachedObject.minDepth;
            RealmModel cachedModel = cachedObject.object;
            if (minDepth <= 0) {
                unmanagedObject = (BundleRecord) cachedModel;
                return (RealmModel) superclass.cast(unmanagedObject);
            }
            unmanagedObject = (BundleRecord) cachedModel;
            cachedObject.minDepth = 0;
        }
        Realm objectRealm = (Realm) ((RealmObjectProxy) realmSource).realmGet$proxyState().realm;
        unmanagedObject.b(realmSource.a());
        unmanagedObject.U0(realmSource.Y0());
        unmanagedObject.D7(realmSource.w6());
        unmanagedObject.Yb(realmSource.Ja());
        unmanagedObject.Vg(realmSource.Re());
        unmanagedObject.td(realmSource.ff());
        RealmList sourceList = realmSource.uc();
        RealmList unmanagedList = new RealmList();
        unmanagedObject.rh(unmanagedList);
        int size = sourceList.size();
        for (; i < size; i++) {
            unmanagedList.add(b0_2.Vh((BundleItem) sourceList.get(i), 1, map));
        }
        unmanagedObject.h0(realmSource.g0());
        unmanagedObject.zh(realmSource.c8());
        unmanagedObject.hb(realmSource.Mc());
        unmanagedObject.zc(realmSource.G4());
        return (RealmModel) superclass.cast(unmanagedObject);
    }
}
