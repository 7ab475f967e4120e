/*
 * Checks model rules with no map screen: JSON round trips of armies and companies, how a random
 * company picks its captain and soldiers, that a killed soldier dies only once, and that a clone
 * changes apart from its original. Each test builds its soldiers, companies or armies directly and
 * asserts on their fields.
 */
package talvavio.com.crusaderbattlesimulator.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    @Test
    public void armyJsonRoundTripKeepsSoldiersAndCommanders() throws Exception {
        Army army = new Army("Gamma", Army.ARMY_TYPES.TEUTONIC);
        SoldierBase fallen = army.getArmyComapanies().get(2).getCompanySoldiers().get(3);
        // The round trip must keep a negative health and the dead flag.
        fallen.health = -5;
        fallen.dead = true;
        Army back = new Army(new JSONObject(army.toJSON().toString()));
        // Equal JSON text before and after shows no field is lost or changed.
        assertEquals(army.toJSON().toString(), back.toJSON().toString());
        assertTrue(back.getArmyComapanies().get(2).getCompanySoldiers().get(3).dead);
        // After parsing, each commander must be the same object as its company's first soldier,
        // not an equal copy.
        assertSame(back.getArmyCommander(), back.getHonurGuardCompany().getCompanySoldiers().get(0));
        for (Company company : back.getArmyComapanies())
            assertSame(company.getCompanyCommander(), company.getCompanySoldiers().get(0));

        // A commander with an empty soldier list gives size 0, so the commander is counted only
        // through the list.
        Company lone = new Company(Company.createSoldier(SoldierBase.SOLDIER_TYPE.CAV, CavBase.CAV_TYPES.TEMPLAR_MOUNTED_MASTER), new ArrayList<SoldierBase>());
        Company loneBack = Company.fromJSON(lone.toJSON());
        assertEquals(CavBase.CAV_TYPES.TEMPLAR_MOUNTED_MASTER, loneBack.getCompanyCommander().subType);
        assertEquals(0, loneBack.getSize());
    }

    @Test
    public void randomCompaniesAreLedByACaptainOfTheirFaction() {
        Company company = new Company(Army.ARMY_TYPES.SARACEN);
        SubSoldierType captain = company.getCompanyCommander().subType;
        assertSame(company.getCompanyCommander(), company.getCompanySoldiers().get(0));
        // A Saracen captain is either of these two types, whichever arm the company gets.
        assertTrue(captain == MeleeBase.MELEE_TYPES.SARACEN_EMIIR || captain == CavBase.CAV_TYPES.SARACEN_MOUNTED_EMIR);
        for (SoldierBase soldier : company.getCompanySoldiers().subList(1, company.getSize())) {
            assertEquals(Army.ARMY_TYPES.SARACEN, soldier.subType.getArmyType());
            // No soldier below the captain shares its type or is a SULTAN.
            assertTrue(soldier.subType != captain && soldier.subType != MeleeBase.MELEE_TYPES.SULTAN);
        }
    }

    @Test
    public void aKilledSoldierDiesOnceAndLeavesOneDeathUnit() {
        SoldierBase victim = Company.createSoldier(SoldierBase.SOLDIER_TYPE.MELEE, MeleeBase.MELEE_TYPES.TEMPLAR_KNIGHT);
        SoldierBase spearman = Company.createSoldier(SoldierBase.SOLDIER_TYPE.SPEAR, SpearBase.SPEAR_TYPES.SARACEN_SPEAR);
        // With health 10, one spear hit is enough to kill in this test.
        victim.health = 10;
        List<DeathUnit> deaths = new ArrayList<>();
        spearman.attack(victim, deaths, (byte) 1);
        assertTrue(victim.dead);
        assertEquals(1, deaths.size());
        assertNotNull(deaths.get(0).bitmap);
        // Attacking a soldier already dead must add no second death unit.
        spearman.attack(victim, deaths, (byte) 1);
        assertEquals(1, deaths.size());
    }

    @Test
    public void cloneSharesNoState() {
        SoldierBase archer = Company.createSoldier(SoldierBase.SOLDIER_TYPE.RANGE, RangeBase.RANGE_TYPES.TEMPLAR_ARCHER);
        short health = archer.health;
        SoldierBase copy = archer.clone();
        assertNotSame(archer, copy);
        // The clone keeps the archer's subclass, and its changed fields leave the original
        // untouched.
        assertTrue(copy instanceof RangeBase);
        copy.health = 1;
        copy.x = 40;
        copy.dead = true;
        assertEquals(health, archer.health);
        assertEquals(0, archer.x, 0);
        assertTrue(!archer.dead);
    }
}
